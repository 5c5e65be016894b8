package zml.lib.modelexplainability;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ZMLException;

/**
 * Base class for explainable models.
 */
public class ExplainableModel 
{
    /**
     * Regression prediction.
     * @param featureVector  double[]
     * @return double    
     * @throws ZMLException 
     */
    public double regressionPrediction(double[] featureVector) throws ZMLException
    {
        // The base returns 0 for any input, so a model that does not override this always predicts
        // 0.
        return 0;
    }
    
    /**
     * Classification prediction.
     * @param featureVector  double[]
     * @return int    
     * @throws ZMLException 
     */
    public int classificationPrediction(double[] featureVector) throws ZMLException
    {
        // The base always yields class 0 unless a subclass overrides it.
        return 0;
    }
    
    /**
     * Regression prediction.
     * @param featureSet  double[][]
     * @return double[]    
     * @throws InputDataException 
     * @throws ZMLException 
     */
    public double[] regressionPrediction(double[][] featureSet) throws InputDataException, ZMLException
    {
        // The array-returning methods of this base return null, so callers must check for null
        // before indexing when the model does not override them.
        return null;
    }
    
    /**
     * Classification prediction.
     * @param featureSet  double[][]
     * @return int[]    
     * @throws ZMLException 
     */
    public int[] classificationPrediction(double[][] featureSet) throws ZMLException
    {
        return null;
    }
    
    /**
     * Prediction probability.
     * @param featureSet  double[][]
     * @return double[][]        
     * @throws ZMLException 
     */
    public double[][] getPredictionProbability(double[][] featureSet) throws ZMLException
    {
        return null;
    }
    
    /**
     * Prediction probability.
     * @param featureSet  double[][]
     * @return double[]        
     * @throws ZMLException 
     */
    public double[] getMeanPredictionProbability(double[][] featureSet) throws ZMLException
    {
        return null;
    }
    
    /**
     * Get Coefficient and intercept in case of binomial classification.
     * @return double[]      
     * @throws zml.lib.exception.InputDataException      
     */
    public double[] getCoefficientAndInterceptForBinomial() throws InputDataException
    {
        // Returns null here; only an overriding subclass supplies coefficients.
        return null;
    }
    
    /**
     * Get coefficients for regression and importance for random forest.
     * @return double[]  Coefficients for given regression sample.       
     * @throws ZMLException 
     */
    public double[] getFeatureImportance() throws ZMLException 
    {
        // Returns null here; importance values come only from overriding subclasses.
        return null;
    }
}
