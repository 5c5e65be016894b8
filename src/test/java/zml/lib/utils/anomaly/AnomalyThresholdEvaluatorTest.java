/*
 * Checks the four threshold methods on fixed scores, and that anomalies must lie strictly beyond
 * the threshold. It checks that updates change later thresholds of the evaluator but not of a deep
 * copy made earlier. It also checks the error codes for a bad parameter, empty data and null or
 * empty input. SCORES has mean 10 and sample standard deviation 3, so the deviation thresholds are
 * 10 ± 2·3.
 */
package zml.lib.utils.anomaly;

import static org.junit.jupiter.api.Assertions.*;
import static zml.lib.utils.anomaly.AnomalyThresholdEvaluator.ThresholdMethod.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ParameterException;

class AnomalyThresholdEvaluatorTest
{
    // Mean 10, standard deviation 3.
    private static final double[] SCORES = {7, 13, 10};

    @Test
    void thresholdsFlagScoresStrictlyBeyond() throws Exception
    {
        AnomalyThresholdEvaluator upper = new AnomalyThresholdEvaluator(SCORES, STDDEV, 2);
        assertEquals(16, upper.computeThresholdValue(), 1e-12);
        // A score equal to 16 is not flagged, and for the upper method 3 is not flagged either,
        // being far below the mean.
        assertEquals(List.of(false, true, false), upper.detectAnomalies(new double[]{16, 16.5, 3}));
        AnomalyThresholdEvaluator lower = new AnomalyThresholdEvaluator(SCORES, STDDEVLOWER, 2);
        // For the lower method only scores below 4 count, so 3.5 is flagged and 16.5 is not.
        assertEquals(4, lower.computeThresholdValue(), 1e-12);
        assertEquals(List.of(false, true, false), lower.detectAnomalies(new double[]{4, 3.5, 16.5}));
        // MANUAL returns the parameter itself as the threshold.
        assertEquals(12, new AnomalyThresholdEvaluator(SCORES, MANUAL, 12).computeThresholdValue());

        double[] oneToTwenty = new double[20];
        for (int index = 0; index < 20; index++)
            oneToTwenty[index] = index + 1;
        // 0.05 contamination takes the 95th percentile: the position is 0.95·21 = 19.95, which
        // gives 19 + 0.95·(20 − 19) = 19.95.
        assertEquals(19.95, new AnomalyThresholdEvaluator(oneToTwenty, CONTAMINATION, 0.05).computeThresholdValue(), 1e-9);
    }

    @Test
    void updatesChangeLaterThresholdsButNotACopy() throws Exception
    {
        AnomalyThresholdEvaluator evaluator = new AnomalyThresholdEvaluator(SCORES, STDDEV, 2);
        AnomalyThresholdEvaluator copy = evaluator.deepCopy();
        assertEquals(STDDEV, copy.getMethod());
        assertEquals(2, copy.getThresholdParameter());
        assertEquals(16, copy.computeThresholdValue(), 1e-12);

        evaluator.update(new double[]{10});
        // With a 10 added, the data are 7, 13, 10, 10: the squared deviations sum to 18 and 18/3 =
        // 6. A second 10 gives 18/4 = 4.5.
        assertEquals(10 + 2 * Math.sqrt(6), evaluator.computeThresholdValue(), 1e-12);
        evaluator.update(10);
        assertEquals(10 + 2 * Math.sqrt(4.5), evaluator.computeThresholdValue(), 1e-12);
        // The copy taken before the updates keeps its original threshold of 16.
        assertEquals(16, copy.computeThresholdValue(), 1e-12);
    }

    @Test
    void rejectsBadParametersAndEmptyData() throws Exception
    {
        // A contamination above 1 or below 0 gives 6000, and a zero deviation multiplier gives
        // 6001.
        assertEquals(6000, assertThrows(ParameterException.class,
                () -> new AnomalyThresholdEvaluator(SCORES, CONTAMINATION, 1.5)).getErrorCode());
        assertEquals(6000, assertThrows(ParameterException.class,
                () -> new AnomalyThresholdEvaluator(SCORES, CONTAMINATION, -0.1)).getErrorCode());
        assertEquals(6001, assertThrows(ParameterException.class,
                () -> new AnomalyThresholdEvaluator(SCORES, STDDEVLOWER, 0)).getErrorCode());

        // Empty scores are refused with 998 even for MANUAL, which does not read them.
        assertEquals(998, assertThrows(InputDataException.class,
                () -> new AnomalyThresholdEvaluator(new double[0], MANUAL, 1)).getErrorCode());
        AnomalyThresholdEvaluator evaluator = new AnomalyThresholdEvaluator(SCORES, MANUAL, 1);
        assertThrows(InputDataException.class, () -> evaluator.detectAnomalies(null));
        assertThrows(InputDataException.class, () -> evaluator.update(new double[0]));
    }
}
