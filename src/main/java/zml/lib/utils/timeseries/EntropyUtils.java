package zml.lib.utils.timeseries;

import java.util.Arrays;

import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularValueDecomposition;
import org.apache.commons.math3.util.MathArrays;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ParameterException;
import zml.lib.exception.ZMLException;
import zml.lib.timeseries.spectralanalysis.FourierTransform;

/**
 * Class representing a utility for calculating different entropies
 *
 */
public class EntropyUtils
{
  /**
   * Calculates the traditional entropy of a time series
   * 
   * @param timeSeries
   *          Input time series
   * 
   * @return Basic entropy
   * @throws InputDataException
   *           If time series is invalid
   */
  public static final double entropy(double[] timeSeries) throws InputDataException
  {
    if (TimeSeriesUtils.preCheckTimeSeries(timeSeries))
    {
      // The values are scaled to sum to one; the caller's array is left as it is.
      double[] normalDistribution = MathArrays.normalizeArray(timeSeries, 1);

      double entropy = 0;

      for (double eachProbability : normalDistribution)
      {
        entropy += eachProbability * Math.log(eachProbability);
      }

      return entropy;
    }

    // Positive infinity is returned whenever the pre-check reports false.
    return Double.POSITIVE_INFINITY;
  }

  /**
   * Calculates Seasonal Entropy of a time series
   * 
   * @param timeSeries
   *          Input time series
   * @param frequency
   *          Seasonal Frequency
   * 
   * @return Seasonal entropy
   * @throws InputDataException
   *           If time series is invalid
   */
  public static final double seasonBiasedEntropy(double[] timeSeries, int frequency) throws InputDataException
  {
    // Integer division drops an incomplete last season: length 26 with frequency 12 gives 2
    // seasons and ignores the last 2 values. A frequency of zero throws ArithmeticException.
    int seasons = timeSeries.length / frequency;

    double[] elementaryEntropies = new double[seasons];

    for (int season = 0; season < seasons; season++)
    {
      // Season s covers indices [s * frequency, s * frequency + frequency).
      elementaryEntropies[season] = entropy(Arrays.copyOfRange(timeSeries, season * frequency, season * frequency + frequency));
    }

    // The result is the entropy of the per-season entropies, so a season that fails the pre-check
    // feeds positive infinity into it.
    return entropy(elementaryEntropies);
  }

  /**
   * Approximate Entropy helps in determining randomness in data
   * 
   * @param timeSeries
   *          Input Time Series
   * @param frequency1
   *          Frequency 1
   * @param frequency2
   *          Frequency 2
   * @param filteringLevel
   *          Filtering Magnitude
   * @return Approximate Entropy
   * @throws ZMLException
   *           Exception if approximate entropy cannot be computed
   */
  public static final double approximateEntropy(double[] timeSeries, int frequency1, int frequency2, double filteringLevel) throws ZMLException
  {
    // frequency1 must be strictly less than frequency2.
    if (frequency1 == frequency2)
    {
      throw new ParameterException(3035, "Frequencies must be distinct ! ");
    }
    else if (frequency1 > frequency2)
    {
      throw new ParameterException(3036, "Incompatible frequencies ! ");
    }

    // Scaling comes before both embeddings so the filtering level is measured against the same
    // scaled values in each.
    timeSeries = TimeSeriesUtils.minMaxScaling(timeSeries);

    return scalarEntropy(TimeSeriesUtils.embedding(timeSeries, frequency1), filteringLevel) - scalarEntropy(TimeSeriesUtils.embedding(timeSeries, frequency2), filteringLevel);
  }

  /**
   * Sample Entropy as an improvement to approximate entropy
   * 
   * @param timeSeries
   *          Input Time Series
   * @param frequency1
   *          Frequency 1
   * @param frequency2
   *          Frequency 2
   * @param filteringLevel
   *          Filtering Level
   * @return Sample Entropy
   * @throws ZMLException
   *           If sample entropy cannot be computed
   */
  public static final double sampleEntropy(double[] timeSeries, int frequency1, int frequency2, double filteringLevel) throws ZMLException
  {
    if (frequency1 == frequency2)
    {
      // Same codes as approximateEntropy, but thrown as a plain ZMLException rather than
      // ParameterException.
      throw new ZMLException(3035, "Frequencies must be distinct ! ");
    }
    else if (frequency1 > frequency2)
    {
      throw new ZMLException(3036, "Incompatible frequencies ! ");
    }

    timeSeries = TimeSeriesUtils.minMaxScaling(timeSeries);

    // The frequency2 scalar entropy is divided by the frequency1 one, and the result is negated
    // after taking the log.
    return -Math.log(scalarEntropy(TimeSeriesUtils.embedding(timeSeries, frequency2), filteringLevel) / scalarEntropy(TimeSeriesUtils.embedding(timeSeries, frequency1), filteringLevel));
  }

  /**
   * Spectral Entropy from Fourier Transform of time series
   * 
   * @param timeSeries
   *          Input Time Series
   * @return Spectral Entropy from the Fourier Transform
   * @throws ZMLException
   *           If Fourier transform cannot be computed
   */
  public static final double fourierEntropy(double[] timeSeries) throws ZMLException
  {
    return new FourierTransform(timeSeries).getEntropy();
  }

  /**
   * Singular value decomposition (SVD) based measure helps quantify how effort needed for compression of a matrix
   * 
   * @param multivariateDataSet
   *          Multivariate data set comprising input covariates
   * @return Effort to compress as a function of singular value decomposition
   * @throws ZMLException
   *           Exception if the effort to compress cannot be computed
   */
  public static final double effortToCompress(RealMatrix multivariateDataSet) throws ZMLException
  {
    if (multivariateDataSet == null)
    {
      throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "Multivariate data set given cannot be null ! ");
    }
    else if (multivariateDataSet.getRowDimension() < 3)
    {
      throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "Insufficient data to compress ! ");
    }

    SingularValueDecomposition svd = new SingularValueDecomposition(multivariateDataSet);

    // The cast avoids integer division: 10 rows of rank 4 give 0.4, not 0.
    return (double) svd.getRank() / multivariateDataSet.getRowDimension();
  }

  /**
   * Scalar Entropy
   * 
   * @param embedding
   *          Embedding matrix
   * @param filteringLevel
   *          Filtering Level
   * @return Scalar entropy
   */
  private static final double scalarEntropy(RealMatrix embedding, double filteringLevel)
  {
    // Two embedding rows match when every column lies within filteringLevel (the largest column
    // gap is compared). A row always matches itself when filteringLevel is positive, so every
    // count is at least 1 and each log stays finite.
    int embeddings = embedding.getRowDimension();

    double[][] rows = embedding.getData();

    int repetitions = 0;

    double scalarEntropy = 0;

    for (int eachRow = 0; eachRow < embeddings; eachRow++)
    {
      repetitions = 0;

      for (int evaluateRow = 0; evaluateRow < embeddings; evaluateRow++)
      {
        if (MathArrays.distanceInf(rows[eachRow], rows[evaluateRow]) < filteringLevel)
        {
          repetitions++;
        }
      }

      // Each term is divided by the row count, giving the mean log match fraction. With 4 rows
      // matching 2, 1, 1 and 2 rows this is (ln 0.5 + ln 0.25 + ln 0.25 + ln 0.5) / 4. With no
      // rows the result is 0.
      scalarEntropy += Math.log((double) repetitions / embeddings) / embeddings;
    }

    return scalarEntropy;
  }
}
