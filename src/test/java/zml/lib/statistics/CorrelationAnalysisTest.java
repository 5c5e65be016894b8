/*
 * Checks correlation results against hand-computed values. It covers Pearson on a pair of
 * features, including the constant-feature rules, and the order in which a pair's inputs are
 * checked. On a four-sample matrix it checks the Pearson, Spearman and Kendall correlations with
 * their standard errors and p-values, the zeroing of a constant column, and the minimum matrix
 * size. The matrix fixes x and 2x as perfectly correlated and z as a partial match, so each
 * expected entry can be traced by hand.
 */
package zml.lib.statistics;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import zml.lib.exception.InputDataException;

class CorrelationAnalysisTest
{
    // Columns are x, 2x and z = {3, 1, 2, 5}.
    private static final double[][] FEATURES = {{1, 2, 3}, {2, 4, 1}, {3, 6, 2}, {4, 8, 5}};

    /**
     * Returns the error code of the InputDataException raised for this pair, and fails if none is
     * raised.
     */
    private static int codeOf(double[] feature1, double[] feature2)
    {
        return assertThrows(InputDataException.class,
                () -> CorrelationAnalysis.sampleCorrelationCoefficient(feature1, feature2)).getErrorCode();
    }

    @Test
    void correlatesTwoFeatures() throws Exception
    {
        assertEquals(1, CorrelationAnalysis.sampleCorrelationCoefficient(new double[]{1, 2, 3}, new double[]{2, 4, 6}), 1e-12);
        // The deviations are −1, 0, 1 and 1, −1, 0, whose products sum to −1, and each side's
        // squares sum to 2, so r = −1/sqrt(2·2) = −0.5.
        assertEquals(-0.5, CorrelationAnalysis.sampleCorrelationCoefficient(new double[]{1, 2, 3}, new double[]{3, 1, 2}), 1e-12);
        assertEquals(-0.5, CorrelationAnalysis.pearsonCorrelationCoefficient(new double[]{1, 2, 3}, new double[]{3, 1, 2}), 1e-12);
        // Constant features: both constant is 1, one constant is 0.
        assertEquals(1, CorrelationAnalysis.sampleCorrelationCoefficient(new double[]{4, 4}, new double[]{7, 7}));
        assertEquals(0, CorrelationAnalysis.sampleCorrelationCoefficient(new double[]{4, 4}, new double[]{1, 2}));
        assertEquals(0, CorrelationAnalysis.sampleCorrelationCoefficient(new double[]{1, 2}, new double[]{7, 7}));
    }

    @Test
    void checksTwoFeaturesInOrder()
    {
        // Checks run in this order: first null (999), first too short (998), second null (999),
        // second too short (998), then unequal lengths (997). That is why a null second feature
        // gives 998 or 999 depending on the first feature's length.
        assertEquals(999, codeOf(null, new double[]{1}));
        assertEquals(998, codeOf(new double[]{1}, null));
        assertEquals(999, codeOf(new double[]{1, 2}, null));
        assertEquals(998, codeOf(new double[]{1, 2, 3}, new double[]{1}));
        assertEquals(997, codeOf(new double[]{1, 2}, new double[]{1, 2, 3}));
    }

    @Test
    void analysesAFeatureMatrix() throws Exception
    {
        CorrelationAnalysis.CorrelationDetails pearson = CorrelationAnalysis.pearsonCorrelationAnalysis(FEATURES);
        assertEquals(1, pearson.getCorrelationMatrix()[0][1], 1e-12);
        // The x deviations square to 5, z = {3, 1, 2, 5} has mean 2.75 and squared deviations
        // summing to 8.75, and the cross products sum to 3.5.
        assertEquals(3.5 / Math.sqrt(5 * 8.75), pearson.getCorrelationMatrix()[0][2], 1e-12);
        // r² = 3.5²/(5·8.75) = 0.28, and sqrt((1 − 0.28)/(4 − 2)) = 0.6.
        assertEquals(0.6, pearson.getStandardErrors()[0][2], 1e-12);
        assertEquals(0, pearson.getPValues()[0][1], 1e-12);

        CorrelationAnalysis.CorrelationDetails spearman = CorrelationAnalysis.spearmanCorrelationCoefficient(FEATURES);
        assertEquals(1, spearman.getCorrelationMatrix()[0][1], 1e-12);
        // z ranks to 3, 1, 2, 4 against x's 1, 2, 3, 4. The rank cross products sum to 2 and each
        // rank set's squares sum to 5, so the result is 2/5 = 0.4.
        assertEquals(0.4, spearman.getCorrelationMatrix()[0][2], 1e-12);
        // sqrt((1 − 0.4²)/(4 − 2)).
        assertEquals(Math.sqrt(0.84 / 2), spearman.getStandardErrors()[0][2], 1e-12);

        // Among the six pairs of z ranks 3, 1, 2, 4, four are concordant and two discordant,
        // giving (4 − 2)/6 = 1/3.
        assertEquals(1.0 / 3, CorrelationAnalysis.kendallCorrelationCoefficient(FEATURES)[0][2], 1e-12);

        // A constant feature has no defined correlation: NaN becomes 0.
        double[][] withConstant = {{1, 7}, {2, 7}, {3, 7}};
        CorrelationAnalysis.CorrelationDetails constant = CorrelationAnalysis.spearmanCorrelationCoefficient(withConstant);
        assertEquals(0, constant.getCorrelationMatrix()[0][1]);
        // The p-value and standard error of the undefined pair are zeroed as well.
        assertEquals(0, constant.getPValues()[0][1]);
        assertEquals(0, constant.getStandardErrors()[0][1]);
        assertEquals(0, CorrelationAnalysis.kendallCorrelationCoefficient(withConstant)[0][1]);
    }

    @Test
    void needsTwoSamplesAndTwoFeatures()
    {
        // One sample row, or a single feature column, gives 998; a null matrix gives 999.
        InputDataException fewSamples = assertThrows(InputDataException.class,
                () -> CorrelationAnalysis.spearmanCorrelationCoefficient(new double[][]{{1, 2}}));
        assertEquals(998, fewSamples.getErrorCode());
        InputDataException fewFeatures = assertThrows(InputDataException.class,
                () -> CorrelationAnalysis.kendallCorrelationCoefficient(new double[][]{{1}, {2}}));
        assertEquals(998, fewFeatures.getErrorCode());
        assertEquals(999, assertThrows(InputDataException.class,
                () -> CorrelationAnalysis.kendallCorrelationCoefficient(null)).getErrorCode());
    }
}
