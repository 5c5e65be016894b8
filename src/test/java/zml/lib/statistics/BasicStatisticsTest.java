/*
 * Pins the behaviour of BasicStatistics in several areas. It checks moments computed from one
 * array and through piecewise updates, and the error codes for null and empty input. It checks
 * percentiles before and after the value buffer is full, thresholds with and without spread, and
 * z-scores and centering. It also checks the normal-CDF significance score and the confidence
 * score derived from it. Each expected number follows from small hand-checkable data.
 */
package zml.lib.statistics;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ParameterException;

class BasicStatisticsTest
{
    /**
     * The mean is 5 and the squared deviations are 9, 1, 1, 1, 0, 0, 4 and 16, which sum to 32.
     */
    private static final double[] VALUES = {2, 4, 4, 4, 5, 5, 7, 9};

    @Test
    void describesADistributionFromAnArrayAndIncrementally() throws Exception
    {
        BasicStatistics fromArray = new BasicStatistics(VALUES);
        assertEquals(5, fromArray.getMean(), 1e-12);
        // The sample variance divides by n − 1 = 7, and the population variance divides by 8 to
        // give 4.
        assertEquals(32.0 / 7, fromArray.getVariance(), 1e-12);
        assertEquals(4, fromArray.getPopulationVariance(), 1e-12);
        assertEquals(Math.sqrt(32.0 / 7), fromArray.getStandardDeviation(), 1e-12);

        BasicStatistics incremental = new BasicStatistics();
        incremental.updateStatistics(2);
        // One value and then an array must give the same mean and variances as the whole array at
        // once.
        incremental.updateStatistics(new double[]{4, 4, 4, 5, 5, 7, 9});
        assertEquals(fromArray.getMean(), incremental.getMean(), 1e-12);
        assertEquals(fromArray.getVariance(), incremental.getVariance(), 1e-12);
        assertEquals(fromArray.getPopulationVariance(), incremental.getPopulationVariance(), 1e-12);
        assertEquals(4.5, incremental.getPercentile(50));
    }

    @Test
    void rejectsNullAndEmptyInput()
    {
        // A null array gives code 999 with the INPUT_DATA_INVALID prefix, and an empty array gives
        // 998 with INPUT_DATA_INSUFFICIENT.
        InputDataException nullInput = assertThrows(InputDataException.class, () -> new BasicStatistics(null));
        assertEquals(999, nullInput.getErrorCode());
        assertTrue(nullInput.getMessage().startsWith("INPUT_DATA_INVALID : "));
        InputDataException emptyInput = assertThrows(InputDataException.class, () -> new BasicStatistics(new double[0]));
        assertEquals(998, emptyInput.getErrorCode());
        assertTrue(emptyInput.getMessage().startsWith("INPUT_DATA_INSUFFICIENT : "));
    }

    @Test
    void percentilesAreExactUntilTheBufferFillsAndSampledAfter() throws Exception
    {
        BasicStatistics statistics = new BasicStatistics(new double[]{1, 2, 3, 4, 5});
        assertEquals(3, statistics.getPercentile(50));
        statistics.updateStatistics(new double[]{6, 7, 8, 9, 10});
        // After the second update all ten values are held, so the median of 1..10 is exactly 5.5.
        assertEquals(5.5, statistics.getPercentile(50));
        ParameterException outOfRange = assertThrows(ParameterException.class, () -> statistics.getPercentile(0));
        assertThrows(ParameterException.class, () -> statistics.getPercentile(100.5));
        // The out-of-range code differs from the 6000 and 6001 the threshold evaluator uses.
        assertNotEquals(6000, outOfRange.getErrorCode());
        assertNotEquals(6001, outOfRange.getErrorCode());
        // A deep copy answers NaN for the median, the result given when no value is held.
        assertTrue(Double.isNaN(statistics.deepCopy().getPercentile(50)));

        double[] hundred = new double[100];
        for (int index = 0; index < 100; index++)
            hundred[index] = index + 1;
        // The position is 0.95·(100 + 1) = 95.95, which lies between the 95th and 96th values, so
        // interpolation gives 95 + 0.95·(96 − 95) = 95.95.
        assertEquals(95.95, new BasicStatistics(hundred).getPercentile(95), 1e-9);

        // Three times the buffer: the median comes from a uniform sample of all values.
        double[] many = new double[300_000];
        for (int index = 0; index < many.length; index++)
            many[index] = index;
        // Only a sample of these values is held, so the median is checked to within 3,000 of the
        // middle of 0..299,999 rather than exactly.
        assertEquals(150_000, new BasicStatistics(many).getPercentile(50), 3_000);
    }

    @Test
    void thresholdsDeviationAndNormalization() throws Exception
    {
        BasicStatistics statistics = new BasicStatistics(new double[]{7, 13, 10});
        // The mean is 10 and the sample standard deviation is sqrt(18/2) = 3, so 10 ± 2·3 gives 16
        // and 4.
        assertEquals(16, statistics.getUpperThreshold(2), 1e-12);
        assertEquals(4, statistics.getLowerThreshold(2), 1e-12);
        // Zero variance: 2.5 % of the mean stands in for the standard deviation.
        BasicStatistics flat = new BasicStatistics(new double[]{200, 200, 200});
        // 2.5 % of 200 is 5, and 2·5 either side of 200 gives 210 and 190.
        assertEquals(210, flat.getUpperThreshold(2), 1e-12);
        assertEquals(190, flat.getLowerThreshold(2), 1e-12);

        assertEquals(20, new BasicStatistics(new double[]{8, 12, 8, 12}).getDeviationPercentage(20));

        // (16 − 10)/3 = 2 and (7 − 10)/3 = −1.
        assertArrayEquals(new double[]{2, -1}, statistics.zScoreNormalization(new double[]{16, 7}), 1e-12);
        double[] input = {1, 2};
        // With no spread, the same array comes back, unchanged and not copied.
        assertSame(input, flat.zScoreNormalization(input));

        double[] signal = {12, 7};
        // Changes the array in place: 12 − 10 = 2 and 7 − 10 = −3.
        statistics.meanCenteredSignal(signal);
        assertArrayEquals(new double[]{2, -3}, signal, 1e-12);
    }

    @Test
    void contextualSignificanceAndConfidence()
    {
        double significance = BasicStatistics.getContextualSignificance(new double[]{7, 13, 10, 13});
        // 0.841344746 is the standard normal CDF at 1, where 1 = (13 − 10)/3 using the mean and
        // sample deviation of 7, 13 and 10. The confidence 0.682689492 is 2·0.841344746 − 1.
        assertEquals(0.841344746, significance, 1e-8);
        assertEquals(0.682689492, BasicStatistics.getConfidenceScore(significance), 1e-8);
        // Zero spread in the base distribution.
        assertEquals(0.5, BasicStatistics.getContextualSignificance(new double[]{5, 5, 5}));
        assertEquals(1, BasicStatistics.getContextualSignificance(new double[]{5, 5, 6}));
        assertEquals(0, BasicStatistics.getContextualSignificance(new double[]{5, 5, 4}));
    }
}
