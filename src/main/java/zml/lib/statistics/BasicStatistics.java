package zml.lib.statistics;

import com.esotericsoftware.kryo.kryo5.serializers.VersionFieldSerializer;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.stat.StatUtils;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ParameterException;
import zml.lib.utils.common.DecimalFormatUtils;

/**
 * This class provides methods to calculate standard statistical descriptors/parameters
 * for a generic data distribution like mean, variance, standard deviation, etc.
 * It also provides additional important parameters required for anomaly detection.
 * 
 */
public class BasicStatistics 
{ 
    // Default threshold used to identify a zero variance distribution.
    private static final double ZERO_VARIANCE_ERROR = 0.025;  
    
    // Buffer size for Percentile Sketch
    private static final int BUFFER_SIZE = 100_000;  
    
    // Contextual significance of a point at the mean of the distribution.
    private static final double MEAN_CONSTANT = 0.5;   
    
    // The number of data points in the current distribution.
    protected int population = 0;

    // This stores the mean value of this distribution.
    protected double mean;

    // This stores the variance value of this distribution.
    protected double variance;

    // This stores the standard deviation value of the distribution.
    protected double standardDeviation = 0;
    
    // Percentile Sketch
    @VersionFieldSerializer.Since(1)
    protected PercentileSketch percentileSketch = new PercentileSketch(BUFFER_SIZE);
    
    /**
     * Empty Constructor 
     */
    public BasicStatistics() {}

    /**
     * Constructor 
     * @param   inputArray  double[], input data
     * @throws zml.lib.exception.InputDataException exception
     */
    public BasicStatistics(double[] inputArray) throws InputDataException
    {
        // Null and empty input raise different codes (INVALID vs INSUFFICIENT), so callers can
        // tell them apart.
        if(inputArray == null)
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "inputArray cannot be null !");
        
        if(inputArray.length == 0)
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "inputArray is empty !");
        
        // Calculate number of data points in this distribution.
        population = inputArray.length;

        // Calculate statistical parameters of the distribution.
	mean = inputArray[0];
	// The mean is seeded with element 0, and one point has zero variance. That is why the loop
	// starts at index 1.
	variance = 0D;
	for (int index=1; index < population;  index++)
	{
            // Calculate mean and variance using Welford's algorithm.
            double previousMean     = mean;
            double previousVariance = variance;
            // This is the running mean over index+1 points. For {2, 4}, at index 1 it is (1*2 +
            // 4)/2 = 3.
            mean = ( index * mean     + inputArray[index]) / ( index + 1);
            // This is sample variance (n-1 divisor). It needs the old mean as well as the new one,
            // so previousMean must be captured before mean changes. For {2, 4}: (0*0 +
            // (4-3)*(4-2))/1 = 2.
            variance = ( (index - 1) * previousVariance + (inputArray[index] - mean) * (inputArray[index] - previousMean) ) / index;	    
	}
	// The standard deviation is the sample one, matching the variance above.
	standardDeviation = Math.sqrt(variance);
	
	// Percentile Data Structure
	for(double value : inputArray)
            percentileSketch.add(value);
    }

    /**
     * Package-private Constructor 
     * @param population Number of observations
     * @param mean  Statistical descriptor
     * @param variance  Statistical descriptor
     * @param standardDeviation  Statistical descriptor
     */
    BasicStatistics(int population, double mean, double variance, double standardDeviation) 
    {
        // Only the four moments are set. The percentile sketch stays the empty one from the field
        // initializer.
        this.population = population;
        this.mean = mean;
        this.variance = variance;
        this.standardDeviation = standardDeviation;
    }

    /**
     * Method that performs deep copy of a BasicStatistics object.
     */
    public BasicStatistics deepCopy() {
        // The copy carries no percentile data: its sketch starts empty, so getPercentile on it
        // reflects only values added after the copy.
        return new BasicStatistics(this.population, this.mean, this.variance, this.standardDeviation);
    }

    /**
     * Method to re-calculate the statistical parameters of the distribution after
     * considering the impact of a new data point.
     * 
     * @param currentValue  double
     */
    public void updateStatistics(double currentValue)
    {
        //calculate mean and variance for incremental change in the dataset
        double previousMean = mean;
        // Uses the old count, so population must be incremented only after mean and variance are
        // updated. For population 2, mean 3, value 6: (2*3 + 6)/3 = 4.
        mean = (population * mean + currentValue) / (population + 1);
        // A single data point has zero variance.
        variance = population == 0 ? 0D
                : ((population - 1) * variance + (currentValue - mean) * (currentValue - previousMean)) / population;
        standardDeviation = Math.sqrt(variance);
        // Incrementing last keeps population equal to the number of points already folded into
        // mean and variance.
        ++population;
		
	//Update Percentile Data Structure
	percentileSketch.add(currentValue);
    }

    /**
     * Update statistics for multiple data points.
     * Each data point is passed to single data update function.
     * @param newdata
     */
    public void updateStatistics(double[] newdata){   

        // An empty array leaves the statistics unchanged. Points are applied one at a time in
        // array order.
        for (double point : newdata)
            updateStatistics(point);
    }

    /**
     * Method to find the percentage change in the 'mean' of the historical data distribution
     * when compared to the 'mean' of the historical data distribution in the 
     * presence of the current value. 
     * 
     * @param currentValue  double, an additional data point in the distribution.
     * @return  int, the percentage change in the 'mean' of the two distributions.
     */
    public int getDeviationPercentage(double currentValue) 
    {
	// Calculate mean value of the historical distribution including the 'currentValue'.
	double currentMean = ( population * mean + currentValue ) / ( population + 1 );
	// The historical mean itself is not changed. Only the hypothetical mean including currentValue
	// is compared.
	double changeInMean = Math.abs(mean - currentMean);
	// The result is relative to the old mean and truncated to int. With population 4, mean 10,
	// value 20: currentMean 12, change 2, result 20. A mean of 0 gives NaN or Infinity, which
	// casts to 0 or Integer.MAX_VALUE.
	return (int) (( changeInMean / mean ) * 100);
    }

    /**
     * Method to compute the upper threshold of the distribution for detecting orVerifying anomaly.
     * 
     * @param severityFactor  double, allows to adjust upper threshold value depending upon
     *                       how highly strict it shall be.
     * @return  the upper threshold for the pre-determined severity factor. 
     */
    public double getUpperThreshold(double severityFactor)
    {
        // With (rounded) zero variance, 2.5% of the mean replaces the standard deviation as the
        // spread. For mean 200 and severity 2 this gives 200 + 2*5 = 210.
        return mean + (severityFactor * (isZeroVariance() ? mean * ZERO_VARIANCE_ERROR : getStandardDeviation()));   
    }

    /**
     * Method to compute the lower threshold of the distribution for detecting or verifying anomaly.
     * 
     * @param severityFactor  double, allows to adjust upper threshold value depending upon
     *                       how highly strict it shall be.
     * @return  the lower threshold for the pre-determined severity factor.
     */
    public double getLowerThreshold(double severityFactor)
    {
	// Mirrors the upper threshold with the same zero-variance fallback.
	return mean - (severityFactor * (isZeroVariance() ? mean * ZERO_VARIANCE_ERROR : getStandardDeviation()));
    }

    /**
     * Method to find the percentile value of a given distribution.
     * 
     * @param percentileValue  double, percentile value between 0 and 100
     * @return  the value of the distribution at the given percentile.
     * @throws zml.lib.exception.ParameterException exception
     */
    public double getPercentile(double percentileValue) throws ParameterException{
        return percentileSketch.getPercentile(percentileValue);
    }

    /**
     * @return the mean
     */
    public double getMean() {
        return mean;
    }

    /**
     * @return the variance
     */
    public double getVariance() {
        return variance;
    }

    /**
     * @return the population variance
     */
    public double getPopulationVariance() {
        // Rescales the stored sample variance from an n-1 divisor to n. For {2, 4}: 2*1/2 = 1.
        // With population 0 this is 0/0, giving NaN.
        return variance * (population - 1)/ population;
    }

    /**
     * @return the standardDeviation
     */
    public double getStandardDeviation() {
        return standardDeviation;
    }

    /**
     * @return whether the variance is zero when rounded to four decimals
     */
    public boolean isZeroVariance() {
        return (DecimalFormatUtils.fourDecimalFormat(variance) == 0);
    } 

    /**
     * Method to find the contextual significance value for a 
     * new data point added to the historical data.
     * 
     * @param   datapoints  double[], current array of historical data points.
     * @return  double, contextual significance of the most recently added data point.
     */
    public static double getContextualSignificance (double[] datapoints) 
    {
        // trim the current array of historical data to exclude the last data point.
        int distributionSize = datapoints.length - 1;
	    
        // Calculate mean and variance of the trimmed array to form the base distribution.
        double mean = StatUtils.mean(datapoints, 0, distributionSize);
        // The base distribution excludes the last element, which is the point being judged. With
        // only two points the base has one value and its variance is 0.
        double stdev = Math.sqrt(StatUtils.variance(datapoints, mean, 0, distributionSize));
        // If the variance is zero, then the last element has same signifance as the mean.
        if(stdev == 0) {
            // Exact comparison: with zero spread the last point is the median (0.5), fully above
            // (1), or fully below (0).
            if( datapoints[distributionSize] == mean )
                return MEAN_CONSTANT;
            else if( datapoints[distributionSize] > mean)
                return 1;
            else
                return 0;
        }
        // Construct a normal distribution of the trimmed array to use as the base distribution.
        NormalDistribution distribution = new NormalDistribution(mean, stdev);
        // The contextual significance is the cumulative density at the most recent data point added.
        // The CDF value lies in [0, 1]. Values near 1 mean the last point is high relative to the
        // base distribution.
        return distribution.cumulativeProbability(datapoints[distributionSize]);
    }

    /**
     * Method to find the confidence score of a new data point added.
     * 
     * @param   contexualSignificance  significance value obtained from the getContextualSignificance() method.
     * @return  double, confidence score value.
     */
    public static double getConfidenceScore(double contexualSignificance) {
        // The contextual significance is a symmetric function around the gaussian distribution's mean.
        return Math.abs(contexualSignificance - MEAN_CONSTANT) * 2;
    }

    /**
     * Method to transform a given signal by subtracting its mean.
     * 
     * @param   inputArray  double[], an input signal.
     */
    public void meanCenteredSignal(double[] inputArray){
        // Modifies the caller's array in place by subtracting this distribution's mean from each
        // entry.
        int signalDimension = inputArray.length;
        for(int eachIndex = 0; eachIndex < signalDimension; eachIndex++)
            inputArray[eachIndex] -= this.mean;
        // Normalize the transformed signal
        StatUtils.normalize(inputArray);
        StatUtils.variance(inputArray);
    }
    
    /**
     * Method to z-score normalize a feature vector.
     * @param inputArray  double[], an input signal.
     * @return double[], normalized feature vector.
     */
    public double[] zScoreNormalization(double[] inputArray)
    {
        // With zero spread the same array instance is returned, not a copy, so writes to the
        // result alter the input. Otherwise a new array is returned, e.g. mean 10, sd 2, value 14
        // gives 2.
        if(standardDeviation == 0)
            return inputArray;
        double[] normalizedData = new double[inputArray.length];
        for(int eachIndex = 0; eachIndex<inputArray.length; eachIndex++)
            normalizedData[eachIndex] = (inputArray[eachIndex] - mean)/standardDeviation;
        return normalizedData;
    }
}
