package zml.lib.statistics;

import org.apache.commons.math3.exception.MaxCountExceededException;
import org.apache.commons.math3.exception.NotStrictlyPositiveException;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.stat.correlation.KendallsCorrelation;
import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;
import org.apache.commons.math3.stat.correlation.SpearmansCorrelation;

import zml.lib.exception.InputDataException;

/**
 * The class provides methods to perform correlation analysis.
 */
public class CorrelationAnalysis 
{     
    /**
     * Also used by the matrix check as the minimum number of features.
     */
    private final static int MIN_SAMPLES = 2;           // Minimum number of samples required.

    /**
     * Method to calculate the sample product correlation coefficient between two continuous numerical input features.
     * 
     * The sample product correlation coefficient is determined as the covariance between the two variables divided 
     * by the product of the respective standard deviations of the two variables.
     * 
     *                          cov(x, y) 
     * correlation(x, y)   =    ---------              
     *                          SDx * SDy        
     * 
     * Limitation: The correlation determined by this measure can be influenced by strong relationships 
     * that are nonlinear, due to which a correlation of 1.0 is never achieved.
     * Hence, use this method to establish an 'approximate' correlation between two numeric features x and y.
     *  
     * @param   feature1  double[], feature set x
     * @param   feature2  double[], feature set y
     * @return  double, numerical value representing Pearson's product-moment correlation coefficient
     *           between the input features (range: +1 to -1).
     * @throws  zml.lib.exception.InputDataException exception
     * 
     * Note: The input feature sets must be of same dimension. 
     *       In order to perform a valid correlation analyses both the feature vectors must be normally distributed.
     *       If they are normally distributed:
     *       > A value close to +1 denotes a strong positive linear relationship between the features. 
     *       > A value close to -1 denotes a strong negative linear relationship between the features.
     *       > A value close to 0 denotes that there is no linear relationship between the features.
     */
    public static double sampleCorrelationCoefficient(double[] feature1, double[] feature2) 
                                                                            throws InputDataException 
    {
        // Validation checks
        preCheck(feature1, feature2);
        
        // preCheck guarantees both arrays have this same length, at least 2.
        int sampleSize = feature1.length;       // Number of samples
        
        // Calculate mean and standard deviation of feature1 and feature2
        BasicStatistics feature1Stats = new BasicStatistics(feature1);
        // preCheck already rejects null and empty arrays, so these constructors cannot throw here.
        BasicStatistics feature2Stats = new BasicStatistics(feature2);
        double feature1Mean = feature1Stats.getMean();
        double feature1Stdev = feature1Stats.getStandardDeviation();
        double feature2Mean = feature2Stats.getMean();
        double feature2Stdev = feature2Stats.getStandardDeviation();
        
        // Handle Special cases where standard deviation = 0
        if(feature1Stdev == 0 && feature2Stdev == 0)
            return 1;
        else if(feature1Stdev == 0)
            return 0;
        else if(feature2Stdev == 0)
            return 0;
        
        // Calculate sample correlation coefficient  
        double corr = 0.0;
        // The zero-deviation cases above return early, so the divisor below is never zero. Two
        // constant features count as fully correlated (1), and one constant feature as
        // uncorrelated (0).
        for(int eachSample = 0; eachSample < sampleSize; eachSample++)
        {
            corr += (feature1[eachSample] - feature1Mean) *  (feature2[eachSample] - feature2Mean);
        }
        // The divisor n-1 matches the sample standard deviations. For x = {1,2,3} and y = {2,4,6}:
        // sum 4, sdx 1, sdy 2, so 4/(2*1*2) = 1.
        return corr / ((sampleSize - 1) * feature1Stdev * feature2Stdev);
    }
    
    /**
     * Method to calculate the Spearman Rank Correlation Coefficient.
     * Limitation: The Spearman Rank correlation maps highly correlated 
     * features close to +1/-1, but the actual values are not consistent.
     * 
     * @param   featureSet  double[][] data matrix
     * @return  CorrelationDetails, Spearman Rank correlation coefficients 
     *                  between the features of the input data matrix and their details.
     * @throws  zml.lib.exception.InputDataException exception
     */
    public static CorrelationDetails spearmanCorrelationCoefficient(double[][] featureSet) 
                                                                    throws InputDataException 
    {
        // Validation checks
        preCheck(featureSet);
        // Rows are samples and columns are features. The rank correlation is a Pearson correlation
        // over the ranked columns, so its p-values and standard errors are computed on ranks.
        PearsonsCorrelation spearmanCorrelation = 
                new SpearmansCorrelation(MatrixUtils.createRealMatrix(featureSet)).getRankCorrelation();
        return new CorrelationDetails(spearmanCorrelation);
    }
    
    /**
     * Alternate implementation using Kendall Tau-b.
     * Limitations: (1) The method currently returns only the Correlation Coefficient Matrix.
     *              (2) The values returned are 'approximate' and not consistently accurate. 
     * Method to calculate the Kendall Rank Correlation Coefficient.
     * @param featureSet  double[][] data matrix
     * @return double[][], Kendall correlation coefficient matrix
     * @throws zml.lib.exception.InputDataException 
     */
    public static double[][] kendallCorrelationCoefficient(double[][] featureSet)
                                                        throws InputDataException
    {
        preCheck(featureSet);
        // The Kendall matrix is built column-wise, one row and column per feature.
        double[][] kendallCorrelationCoefficient = 
                new KendallsCorrelation()
                        .computeCorrelationMatrix(featureSet)
                        .getData();
        // Undefined (NaN) coefficients become 0 in place before the matrix is returned.
        replaceNaNs(kendallCorrelationCoefficient);
        return kendallCorrelationCoefficient;
    }
    
    /**
     * Method to calculate the Pearson Correlation Coefficient between two continuous input features.
     * 
     * Limitations:
     * 1. Influenced by Non-linear strong relationships which can skew correlations
     * 2. Correlation score of 1 never achievable
     * 3. Will get undefined results when standard deviation of 1 or both the features is zero.
     * 4. Use original Pearson Correlation Coefficient when confirming factor correlations 
     *    considered significant in your dataset.
     *
     * Pearson Correlation Coefficient is calculated by correlation(x,y) = cov(X,Y)/sigma(x)*sigma(y).
     * @param   feature1  double[]
     * @param   feature2  double[]
     * @return  double
     */
    public static double pearsonCorrelationCoefficient(double[] feature1, double[] feature2){
        // No preCheck here. Length mismatches and too-short arrays are left to commons-math, and a
        // constant feature is not mapped to 0 or 1 as in sampleCorrelationCoefficient.
        return new PearsonsCorrelation().correlation(feature1, feature2);
    }
    
    /**
     * Method to calculate the Pearson Correlation Coefficient between continuous input features.
     * 
     * Limitations:
     * 1. Influenced by Non-linear strong relationships which can skew correlations
     * 2. Correlation score of 1 never achievable
     * 3. Will get undefined results when standard deviation of 1 or both the features is zero.
     * 4. Use original Pearson Correlation Coefficient when confirming factor correlations 
     *    considered significant in your dataset.
     *
     * Pearson Correlation Coefficient is calculated by correlation(x,y) = cov(X,Y)/sigma(x)*sigma(y).
     * @param   featureSet  double[][]
     * @return  CorrelationDetails
     */
    public static CorrelationDetails pearsonCorrelationAnalysis(double[][] featureSet){
        // No preCheck here. NaN entries are replaced only once the results reach
        // CorrelationDetails.
        PearsonsCorrelation pearsonCorrelation = new PearsonsCorrelation(featureSet);
        return new CorrelationDetails(pearsonCorrelation);
    }
    
    /**
     * Correlation and the associated details class
     */
    public static class CorrelationDetails{
        // Correlation matrix of the results.
        private double[][] correlationMatrix = null;
        // Paired P-Values for the correlation coefficients.
        private double[][] pValues = null;
        // Standard errors of the correlation coefficients.
        private double[][] standardErrors = null;
        
        /**
         * Constructor
         */
        protected CorrelationDetails(double[][] correlationMatrix, double[][] pValues, double[][] standardErrors){
            // The arrays are stored by reference, and the getters return the same references, so
            // callers' changes alter these details.
            this.correlationMatrix = correlationMatrix;
            this.pValues = pValues;
            this.standardErrors = standardErrors;
        }
        
        protected CorrelationDetails(PearsonsCorrelation pearsonCorrelation){
            this.correlationMatrix = pearsonCorrelation.getCorrelationMatrix().getData();
            replaceNaNs(correlationMatrix);
            try{
                // If computing the p-values fails with these exceptions, pValues becomes an
                // all-zero matrix shaped like correlationMatrix instead of the construction
                // failing.
                this.pValues = pearsonCorrelation.getCorrelationPValues().getData();
                replaceNaNs(pValues);
            } catch(MaxCountExceededException | NotStrictlyPositiveException pException){
                this.pValues = new double[correlationMatrix.length][correlationMatrix[0].length];
            }
            // Outside the try, so failures computing standard errors propagate to the caller.
            this.standardErrors = pearsonCorrelation.getCorrelationStandardErrors().getData();
            replaceNaNs(standardErrors);
        }

        public double[][] getCorrelationMatrix() {
            return correlationMatrix;
        }

        public double[][] getPValues() {
            return pValues;
        }

        public double[][] getStandardErrors() {
            return standardErrors;
        }      
    }
    
    /* ----------------- Utility Methods ------------------ */
    
    /**
     * Validation checks of inout feature sets on which correlation analysis is to be performed.
     * @param feature1
     * @param feature2
     * @throws zml.lib.exception.InputDataException
     */
    private static void preCheck(double[] feature1, double[] feature2) throws InputDataException
    {
        // Checks run in order: feature1 fully, then feature2, then lengths. Lengths 1 and 3
        // therefore report INSUFFICIENT, not INCOMPATIBLE.
        if(feature1 == null)
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "Feature1 is null !");
        if(feature1.length < MIN_SAMPLES)
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "Atleast 2 samples required !");  
        if(feature2 == null)
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "Feature2 is null !");
        if(feature2.length < MIN_SAMPLES)
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "Atleast 2 samples required !");          
        if(feature1.length != feature2.length)
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INCOMPATIBLE, "Dimension mismatch in feature set !");
    }
    
    /**
     * Validation Checks of the input feature set.
     * The feature set supplied must have minimum two features and each feature must
     * have atleast two samples.
     * @param featureSet
     * @throws zml.lib.exception.InputDataException
     */
    private static void preCheck(double[][] featureSet) throws InputDataException
    {
        if(featureSet == null)
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "FeatureSet is null !");
        // featureSet.length counts rows, i.e. samples.
        if(featureSet.length < MIN_SAMPLES)
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "Atleast 2 samples required !");  
        // Only the first row's width is checked as the feature count.
        if(featureSet[0].length < MIN_SAMPLES)
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "Atleast 2 features required !");
    }
    
    /**
     * Method to replace Any NaN entry in a double array with 0.0
     * @param array
     */
    private static void replaceNaNs(double[] array){
        // Only NaN is replaced; infinities are kept.
        for(int eachEntry = 0; eachEntry < array.length; eachEntry++)
            if(Double.isNaN(array[eachEntry]))
                array[eachEntry] = 0;
    }
    
    /**
     * Method to replace Any NaN entry in a 2 dimensional double array with 0.0
     * @param matrix
     */
    private static void replaceNaNs(double[][] matrix){
        for(int eachRow = 0; eachRow < matrix.length; eachRow++)
            replaceNaNs(matrix[eachRow]);
    }
}
