/*
 * The constructor computes each discrete Fourier coefficient directly as a sum over all instants,
 * which takes O(n²) work. It keeps only the amplitude for frequencies 1 through n/2 and drops the
 * coefficient itself. getEntropy squares those amplitudes, scales them to sum to 1 and returns
 * their Shannon entropy in natural-log units. The result is lower when power is concentrated in
 * few frequencies.
 */
package zml.lib.timeseries.spectralanalysis;

import org.apache.commons.math3.complex.Complex;

import zml.lib.exception.ZMLException;
import zml.lib.utils.timeseries.TimeSeriesUtils;
import zml.lib.utils.timeseries.TransformationUtils;

/**
 * Discrete Fourier transform of a time series at its own length, and the spectral entropy of its
 * one-sided power spectrum.
 */
public class FourierTransform
{
  // Amplitudes of the frequencies 1 .. n/2; the mean term is left out.
  private final double[] amplitudes;

  /**
   * Takes the discrete Fourier transform of a time series
   * 
   * @param timeSeries
   *          Input time series, at least 5 instants
   * @throws ZMLException
   *           If the series is invalid or a coefficient is not finite
   */
  public FourierTransform(double[] timeSeries) throws ZMLException
  {
    TimeSeriesUtils.preCheckTimeSeries(timeSeries);

    int instants = timeSeries.length;

    // Integer division: 5 instants give frequencies 1 and 2, and 6 instants give 1, 2 and 3.
    this.amplitudes = new double[instants / 2];

    for (int frequency = 1; frequency <= instants / 2; frequency++)
    {
      Complex coefficient = Complex.ZERO;

      for (int instant = 0; instant < instants; instant++)
      {
        double angle = -2 * Math.PI * frequency * instant / instants;
        // Adds timeSeries[instant] times e^(i·angle), using a negative angle as the forward
        // transform requires.
        coefficient = coefficient.add(new Complex(Math.cos(angle), Math.sin(angle)).multiply(timeSeries[instant]));
      }

      // Slot frequency − 1 holds frequency, since frequency 0 is never computed.
      this.amplitudes[frequency - 1] = TransformationUtils.amplitude(coefficient);
    }
  }

  /**
   * Shannon entropy of the normalized power spectrum
   * 
   * @return Spectral entropy
   */
  public double getEntropy()
  {
    double totalPower = 0;

    for (double amplitude : this.amplitudes)
    {
      totalPower += amplitude * amplitude;
    }

    double entropy = 0;

    for (double amplitude : this.amplitudes)
    {
      // If every amplitude is exactly 0, this is 0/0, which gives NaN. The check below then fails
      // for every term and the entropy stays 0.
      double power = amplitude * amplitude / totalPower;

      // Frequencies without power add nothing.
      if (power > 0)
      {
        entropy -= power * Math.log(power);
      }
    }

    // The most it can be is ln m, for m frequencies of equal power; for example, two equal
    // frequencies give ln 2, about 0.693.
    return entropy;
  }
}
