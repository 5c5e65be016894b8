package zml.lib.utils.timeseries;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.linear.MatrixUtils;

import zml.lib.exception.ZMLException;
import zml.lib.statistics.BasicStatistics;
import zml.lib.utils.common.DecimalFormatUtils;

/**
 * Represents the performance of estimates of time series data - performance indicators are assigned
 * 
 *
 */
public class PerformanceIndicators
{
  /**
   * aicc and bic stay at positive infinity when the actuals have zero variance. leps stays 0 when
   * either series has zero variance.
   */
  private int     instants              = 0;
  private int     hyperparameterCount   = 0;
  
  private double  rmse                  = Double.POSITIVE_INFINITY;
  private double  rmseForComparison     = Double.POSITIVE_INFINITY;
  
  private double  mapd                  = Double.POSITIVE_INFINITY;
  private double  wmapd                 = Double.POSITIVE_INFINITY;
  private double  leps                  = 0;
  
  private double  aicc                  = Double.POSITIVE_INFINITY;
  private double  bic                   = Double.POSITIVE_INFINITY;
  
  private double  normalizedStdev       = 0;
  private double  sse                   = Double.POSITIVE_INFINITY;

  /**
   * Different forecast quality categories
   *
   */
  public enum ForecastQuality
  {
    POOR,
    ACCEPTABLE,
    GOOD;
  }

  // - confidence level (percent) mapped to its normal distribution multiplier
  private static final Map<Double, Double> INTERVAL_MULTIPLIERS = new HashMap<Double, Double>()
  {
    private static final long serialVersionUID = 1L;

    {
      // Keys are confidence percentages and values are two-sided standard normal multipliers, for
      // example 95 maps to 1.96.
      put(70.0, 1.04);
      put(75.0, 1.15);
      put(80.0, 1.28);
      put(85.0, 1.44);
      put(90.0, 1.64);
      put(95.0, 1.96);
      put(99.0, 2.58);
    }
  };

  /**
   * Margin maps are keyed by String.valueOf of the Double level, for example "95.0".
   */
  private HashMap<String, Double> confidenceMargins     = null;

  HashMap<String, double[]>       flatPredictionMargins = null;
  HashMap<String, double[]>       predictionMargins     = null;
  
  /**
   * Creates a Performance Indicators Map of a time series forecast
   * 
   * @param timeSeries
   *          Input time series to forecast
   * @param estimate
   *          Estimate for the time series
   * @param modelParameters
   *          Number of model related hyperparameters
   * @throws ZMLException
   *           Exception if the performance indicators could not be published
   */
  public PerformanceIndicators(double[] timeSeries, double[] estimate, int modelParameters) throws ZMLException
  {
    // Entries of estimate beyond timeSeries.length are forecasts. A series of 10 with an estimate
    // of 13 yields 3 forecast points for the prediction margins.
    if (estimate.length < timeSeries.length)
    {
      throw new ZMLException(3037, "Estimate length should be at least that of timeSeries");
    }

    TimeSeriesUtils.preCheckFiniteness(estimate, 0d);

    this.instants = timeSeries.length;
    this.hyperparameterCount = modelParameters;
    this.sse = 0;
    this.rmse = 0;
    
    this.mapd = 0;
    this.wmapd = 0;
    
    double error = 0;
    double sumOfActuals = 0;

    double likelihood = 1;

    BasicStatistics timeSeriesStatistics = new BasicStatistics(timeSeries);
    // Only the first instants estimates feed the statistics, so forecasts do not shift the
    // estimate mean or standard deviation.
    BasicStatistics estimateStatistics = new BasicStatistics(Arrays.copyOf(estimate, this.instants));

    // - check if the variances are close to zero
    boolean zeroVariance = timeSeriesStatistics.isZeroVariance() || estimateStatistics.isZeroVariance();

    NormalDistribution timeSeriesDistribution = null;
    NormalDistribution estimateDistribution = null;

    // Distributions are built only when both standard deviations are nonzero, since
    // NormalDistribution rejects a non-positive standard deviation.
    if (!zeroVariance)
    {
      timeSeriesDistribution = new NormalDistribution(timeSeriesStatistics.getMean(), timeSeriesStatistics.getStandardDeviation());
      estimateDistribution = new NormalDistribution(estimateStatistics.getMean(), estimateStatistics.getStandardDeviation());
    }

    double actualsMean = timeSeriesStatistics.getMean();
    double estimateStdev = estimateStatistics.getStandardDeviation();
    double totalSumOfSquares = 0;

    for (int eachInstant = 0; eachInstant < this.instants; eachInstant++)
    {
      sumOfActuals += timeSeries[eachInstant];
      error = estimate[eachInstant] - timeSeries[eachInstant];
      // The sum of squared deviations of the actuals from their mean (SST) is the margins'
      // denominator.
      totalSumOfSquares += Math.pow(timeSeries[eachInstant] - actualsMean, 2);

      this.sse += error * error;

      // An actual of zero makes MAPD infinite or NaN.
      this.mapd += Math.abs(error / timeSeries[eachInstant]);
      this.wmapd += Math.abs(error);

      if (!zeroVariance)
      {
        // LEPS is the mean absolute gap between each actual's and each estimate's cumulative
        // probability, so it lies in [0, 1].
        this.leps += Math.abs(timeSeriesDistribution.cumulativeProbability(timeSeries[eachInstant]) - estimateDistribution.cumulativeProbability(estimate[eachInstant]));
      }

      if (!timeSeriesStatistics.isZeroVariance() && !estimateStatistics.isZeroVariance())
      {
        // This multiplies the actuals' probability mass within one estimate standard deviation of
        // each estimate. Long series can underflow the product to 0, making log(likelihood)
        // infinite.
        likelihood *= timeSeriesDistribution.probability(estimate[eachInstant] - estimateStdev, estimate[eachInstant] + estimateStdev);
      }
    }

    // This rounded MSE drives the prediction margins.
    double mse = DecimalFormatUtils.fourDecimalFormat( this.sse / this.instants);
    
    // This holds the unrounded mean squared error; no square root is taken.
    this.rmseForComparison = this.sse / this.instants;
    this.rmse = DecimalFormatUtils.fourDecimalFormat(Math.sqrt(this.rmseForComparison));

    // The mean ratio is expressed as a percent: 0.05 becomes 5.0.
    this.mapd = DecimalFormatUtils.fourDecimalFormat( (this.mapd / this.instants) * 100);

    // The absolute value is taken after dividing, so a negative sum of actuals still gives a
    // positive percentage.
    this.wmapd = DecimalFormatUtils.fourDecimalFormat( Math.abs((this.wmapd / sumOfActuals) * 100));
    
    if (!zeroVariance)
    {
      this.leps = DecimalFormatUtils.fourDecimalFormat( this.leps / this.instants);
    }

    if (!timeSeriesStatistics.isZeroVariance())
    {
      int dF2 = this.instants - modelParameters - 1;

      // A zero is replaced to avoid division by zero; negative values are left as they are.
      if (dF2 == 0)
      {
        dF2 = 1;
      }

      // (2k(k+1)) / dF2 is a double division: with k = 2 and n = 10, dF2 = 7 and 12 / 7 gives 1.714.
      this.aicc = DecimalFormatUtils.fourDecimalFormat( (2 * (modelParameters - Math.log(likelihood)) + ((2.0 * modelParameters * (modelParameters + 1)) / dF2)));
      this.bic = DecimalFormatUtils.fourDecimalFormat( (modelParameters * Math.log(this.instants) - 2 * Math.log(likelihood)));
    }

    // - create some confidence margins here
    int forecastPoints = estimate.length - this.instants;

    // For example, an estimate standard deviation of 4 over 16 instants gives 1.0.
    this.normalizedStdev = estimateStdev / Math.sqrt(this.instants);

    double[] predictionStdev = new double[forecastPoints];
    double[] flatPredictionStdev = new double[forecastPoints];

    
    double stdErrorFactor = 0.0;
    double predictionSigma = 0;
    double flatPredictionSigma = 0;
    
    if (!zeroVariance)
    {
      // For step h (counting from 1), sigma is sqrt(mse * (h + (forecast - mean)^2 / SST)). The
      // flat variant uses 1 in place of h, so its width does not grow with the horizon. With mse
      // 4, h 3 and a zero factor, this gives sqrt(12) ≈ 3.46 against a flat value of 2. Under zero
      // variance both arrays stay all zeros.
      for (int eachPrediction = 0; eachPrediction < forecastPoints; eachPrediction++)
      {
        stdErrorFactor = (Math.pow(estimate[this.instants + eachPrediction] - actualsMean, 2) / totalSumOfSquares);

        predictionSigma = Math.sqrt(mse * (eachPrediction + 1 + stdErrorFactor));
        flatPredictionSigma = Math.sqrt(mse * (1 + stdErrorFactor));

        // A non-finite sigma, such as one from a zero SST, becomes 0.
        predictionStdev[eachPrediction] = Double.isFinite(predictionSigma) ? predictionSigma : 0.0;
        flatPredictionStdev[eachPrediction] = Double.isFinite(flatPredictionSigma) ? flatPredictionSigma : 0.0;
      }
    }

    this.confidenceMargins = new HashMap<>();
    this.predictionMargins = new HashMap<>();
    this.flatPredictionMargins = new HashMap<>();

    // - getting confidence margins here

    for (Double eachConfidenceLevel : INTERVAL_MULTIPLIERS.keySet())
    {
      // Each margin is multiplied, then rounded to two decimals. A normalized stdev of 1.0 at 95
      // gives 1.96.
      this.confidenceMargins.put(String.valueOf(eachConfidenceLevel), DecimalFormatUtils.twoDecimalFormat(this.normalizedStdev * INTERVAL_MULTIPLIERS.get(eachConfidenceLevel)));
      this.predictionMargins.put(String.valueOf(eachConfidenceLevel), MatrixUtils.createRealVector(predictionStdev).mapMultiply(INTERVAL_MULTIPLIERS.get(eachConfidenceLevel)).mapToSelf(value ->
      {
        return DecimalFormatUtils.twoDecimalFormat(value);
      }).toArray());

      this.flatPredictionMargins.put(String.valueOf(eachConfidenceLevel), MatrixUtils.createRealVector(flatPredictionStdev).mapMultiply(INTERVAL_MULTIPLIERS.get(eachConfidenceLevel))
          .mapToSelf(value ->
          {
            return DecimalFormatUtils.twoDecimalFormat(value);
          }).toArray());
    }
  }

  /**
   * Key strings of the confidence levels used in the margin maps
   * 
   * @return Interval multiplier key strings
   */
  public String[] getIntervalMultipliersKeyStrings()
  {
    // The order follows HashMap iteration and is not sorted by level.
    return INTERVAL_MULTIPLIERS.keySet().stream().map(String::valueOf).toArray(String[]::new);
  }

  public int getHyperparameterCount()
  {
    return this.hyperparameterCount;
  }

  public double getSSE()
  {
    return this.sse;
  }

  public double getRMSE()
  {
    return this.rmse;
  }

  public double getRMSEForComparison()
  {
    return this.rmseForComparison;
  }

  public double getMAPD()
  {
    return this.mapd;
  }
  
  public double getMAPDBasedAccuracy()
  {
	  // With a MAPD of 130, this returns 30.
	  return Math.abs(100 - this.mapd);
  }

  public double getWMAPD()
  {
    return this.wmapd;
  }
  
  public double getWMAPDBasedAccuracy()
  {
	  return Math.abs(100 - this.wmapd);
  }
  
  public double getLEPS()
  {
    return this.leps;
  }

  public double getLEPSBasedAccuracy()
  {
    // - returning percentage
    return (1 - this.leps) * 100d;
  }

  public double getAICc()
  {
    return this.aicc;
  }

  public double getBIC()
  {
    return this.bic;
  }

  public double getNormalizedStdev()
  {
    return this.normalizedStdev;
  }

  public HashMap<String, Double> getConfidenceMargins()
  {
    return this.confidenceMargins;
  }

  public HashMap<String, double[]> getPredictionMargins()
  {
    return this.predictionMargins;
  }

  public HashMap<String, double[]> getFlatPredictionMargins()
  {
    return this.flatPredictionMargins;
  }

  /**
   * Assigns a quality to the forecast
   * 
   * @return Forecast quality based on LEPS accuracy
   */
  public ForecastQuality getForecastQuality()
  {
    double lepsBasedAccuracy = this.getLEPSBasedAccuracy();

    // Below 30 is POOR, 30 up to but not including 80 is ACCEPTABLE, and 80 or more is GOOD. A
    // leps of 0 after zero variance therefore reports GOOD.
    if (lepsBasedAccuracy < 30)
    {
      return ForecastQuality.POOR;
    }
    else if (lepsBasedAccuracy < 80)
    {
      return ForecastQuality.ACCEPTABLE;
    }

    return ForecastQuality.GOOD;
  }
  
  /**
   * Computes RMSE
   * 
   * @param timeSeries
   *          Input time series
   * @param estimate
   *          Estimates for the time series
   * @return RMSE value
   * @throws ZMLException
   *           Exception if the RMSE cannot be computed
   */
  public static final double computeRMSE(double[] timeSeries, double[] estimate) throws ZMLException
  {
    TimeSeriesUtils.checkTotalInstants(timeSeries, estimate);

    int seriesInstants = timeSeries.length;

    double mse = 0;

    for (int eachInstant = 0; eachInstant < seriesInstants; eachInstant++)
    {
      mse += Math.pow(estimate[eachInstant] - timeSeries[eachInstant], 2);
    }

    // Empty input gives 0 / 0, which is NaN.
    return Math.sqrt(mse / seriesInstants);
  }

  /**
   * Computes MSE
   * 
   * @param timeSeries
   *          Input time series
   * @param estimate
   *          Estimates for the time series
   * @return MSE value
   * @throws ZMLException
   *           Exception if the MSE cannot be computed
   */
  public static final double computeMSE(double[] timeSeries, double[] estimate) throws ZMLException
  {
    TimeSeriesUtils.checkTotalInstants(timeSeries, estimate);

    int seriesInstants = timeSeries.length;

    double mse = 0;

    for (int eachInstant = 0; eachInstant < seriesInstants; eachInstant++)
    {
      mse += Math.pow(estimate[eachInstant] - timeSeries[eachInstant], 2);
    }

    return mse / seriesInstants;
  }

  /**
   * Computes R Sq Adjusted
   * 
   * @param timeSeries
   *          Input time series
   * @param estimate
   *          Estimates for the time series
   * @param parameters
   *          Number of model parameters
   * @return R Squared Adjusted
   * @throws ZMLException
   *           Exception if the RSq Adjusted cannot be computed
   */
  public static final double computeAdjustedRSquared(double[] timeSeries, double[] estimate, int parameters) throws ZMLException
  {
    double rSquared = computeRSquared(timeSeries, estimate);

    int seriesInstants = timeSeries.length;

    // With n = 11, p = 2 and R² = 0.9, this gives 1 - 10 * 0.1 / 8 = 0.875.
    return 1 - ((seriesInstants - 1) * (1 - rSquared) / (seriesInstants - parameters - 1));
  }

  /**
   * Computed R Squared
   * 
   * @param timeSeries
   *          Input time series
   * @param estimate
   *          Estimates for the time series
   * @return R Squared value, or positive infinity if the time series has zero variance
   * @throws ZMLException
   *           Exception if the RSq cannot be computed
   */
  public static final double computeRSquared(double[] timeSeries, double[] estimate) throws ZMLException
  {
    TimeSeriesUtils.checkTotalInstants(timeSeries, estimate);
    int seriesInstants = timeSeries.length;
    double sse = 0;
    double sst = 0;

    BasicStatistics basicStatistics = new BasicStatistics(timeSeries);

    if (basicStatistics.isZeroVariance())
    {
      // Positive infinity marks actuals with zero variance.
      return Double.POSITIVE_INFINITY;
    }

    double baseLineMean = basicStatistics.getMean();

    for (int eachInstant = 0; eachInstant < seriesInstants; eachInstant++)
    {
      sse += Math.pow(estimate[eachInstant] - timeSeries[eachInstant], 2);
      sst += Math.pow(timeSeries[eachInstant] - baseLineMean, 2);
    }

    // The result is negative when the estimate fits worse than the mean of the actuals.
    return 1 - sse / sst;
  }

  /**
   * Computes the log likelihood of the estimates with reference to the mean and standard deviation of the time series.
   * 
   * @param timeSeries
   *          Input time series
   * @param estimate
   *          Estimates of the time series
   * @return Log likelihood of the estimates, or 9999 if the time series has zero variance
   * @throws ZMLException
   *           Exception if the LogLL cannot be computed
   */
  public static double computeLogLikelihood(double[] timeSeries, double[] estimate) throws ZMLException
  {
    double logLikelihood = 0;
    int sampleSize = timeSeries.length;

    BasicStatistics timeSeriesStatistics = new BasicStatistics(timeSeries);

    if (timeSeriesStatistics.isZeroVariance())
    {
      // 9999 marks actuals with zero variance.
      return 9999.0;
    }

    NormalDistribution timeSeriesDistribution = new NormalDistribution(timeSeriesStatistics.getMean(), timeSeriesStatistics.getStandardDeviation());

    // There is no length check here, so estimate must be at least as long as timeSeries.
    for (int eachInstant = 0; eachInstant < sampleSize; eachInstant++)
    {
      // Each estimate is scored by its log density under a normal fitted to the actuals.
      logLikelihood += timeSeriesDistribution.logDensity(estimate[eachInstant]);
    }

    return logLikelihood;
  }
}
