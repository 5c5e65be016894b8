/*
 * Tests PerformanceIndicators, which takes actuals, an estimate that may run past the actuals into
 * forecasts, and a third integer argument. It exposes error measures, information criteria,
 * margins keyed by confidence level, and a quality verdict. Expected values asserted with no
 * tolerance show that the getters return rounded figures. The static helpers are tested separately
 * and reject mismatched lengths with 500.
 */
package zml.lib.utils.timeseries;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import zml.lib.exception.ZMLException;
import zml.lib.utils.timeseries.PerformanceIndicators.ForecastQuality;

class PerformanceIndicatorsTest
{
    private static final double[] ACTUALS = {10, 12, 13, 12, 15, 16, 15, 18};

    @Test
    void indicatorsOfAForecast() throws Exception
    {
        // Eight fitted values, then three forecasts.
        double[] estimate = {10.5, 11.5, 12.8, 12.6, 14.6, 15.7, 15.6, 17.5, 18.4, 19.1, 19.9};
        // Errors over the eight overlapping points are -0.5, 0.5, 0.2, -0.6, 0.4, 0.3, -0.6 and
        // 0.5, and their squares sum to 1.76.
        PerformanceIndicators indicators = new PerformanceIndicators(ACTUALS, estimate, 2);
        assertEquals(1.76, indicators.getSSE(), 1e-12);
        // sqrt(1.76 / 8) = sqrt(0.22) is about 0.4690; it is asserted without tolerance, so the
        // getter rounds to three places.
        assertEquals(0.469, indicators.getRMSE());
        // The mean of |error| / actual is 0.033781, reported as a percentage rounded to four
        // places; the weighted form is 3.6 / 111 = 3.2432 %.
        assertEquals(3.3781, indicators.getMAPD());
        assertEquals(3.2432, indicators.getWMAPD());
        assertEquals(0.0443, indicators.getLEPS());
        assertEquals(17.9496, indicators.getAICc());
        assertEquals(15.7085, indicators.getBIC());
        assertEquals(1.65, indicators.getConfidenceMargins().get("95.0"));
        // There is one margin per forecast step and it widens with the horizon, while the flat
        // margins below grow more slowly from the same 1.1.
        assertArrayEquals(new double[]{1.1, 1.48, 1.79}, indicators.getPredictionMargins().get("95.0"));
        assertArrayEquals(new double[]{1.1, 1.16, 1.22}, indicators.getFlatPredictionMargins().get("95.0"));
        assertEquals(ForecastQuality.GOOD, indicators.getForecastQuality());

        double[] reversed = {18, 15, 16, 15, 12, 13, 12, 10};
        // An estimate that is the actuals reversed, with no forecasts, still rates ACCEPTABLE
        // rather than GOOD.
        assertEquals(ForecastQuality.ACCEPTABLE, new PerformanceIndicators(ACTUALS, reversed, 2).getForecastQuality());
    }

    @Test
    void zeroVarianceAndShortEstimates() throws Exception
    {
        // A perfect fit on constant actuals, followed by one forecast.
        PerformanceIndicators flat = new PerformanceIndicators(new double[]{5, 5, 5, 5, 5}, new double[]{5, 5, 5, 5, 5, 6}, 1);
        assertEquals(0, flat.getRMSE());
        assertEquals(0, flat.getLEPS());
        // Zero error drives both criteria to positive infinity rather than NaN.
        assertEquals(Double.POSITIVE_INFINITY, flat.getAICc());
        assertEquals(Double.POSITIVE_INFINITY, flat.getBIC());
        assertArrayEquals(new double[]{0}, flat.getPredictionMargins().get("95.0"));
        assertEquals(ForecastQuality.GOOD, flat.getForecastQuality());

        // A non-finite estimate is filled with 0.
        PerformanceIndicators filled = new PerformanceIndicators(new double[]{2, 4, 2, 4}, new double[]{2, 4, 2, Double.NaN}, 1);
        // Errors of 0, 0, 0 and 4 give sqrt(16 / 4) = 2.
        assertEquals(2, filled.getRMSE());

        // An estimate shorter than the actuals is rejected with 3037.
        assertEquals(3037, assertThrows(ZMLException.class,
                () -> new PerformanceIndicators(ACTUALS, new double[]{1, 2}, 2)).getErrorCode());
    }

    @Test
    void staticMeasures() throws Exception
    {
        double[] actuals = {1, 2, 3, 4, 5};
        double[] estimate = {1, 2, 3, 4, 6};
        assertEquals(Math.sqrt(0.2), PerformanceIndicators.computeRMSE(actuals, estimate), 1e-12);
        assertEquals(0.2, PerformanceIndicators.computeMSE(actuals, estimate), 1e-12);
        // The mean of 3 gives a total sum of squares of 10 against an error sum of 1, so 1 - 1/10
        // = 0.9; the adjusted form scales the remaining 0.1 by (5 - 1) / (5 - 1 - 1).
        assertEquals(0.9, PerformanceIndicators.computeRSquared(actuals, estimate), 1e-12);
        assertEquals(1 - 4 * 0.1 / 3, PerformanceIndicators.computeAdjustedRSquared(actuals, estimate, 1), 1e-12);
        assertEquals(-9.885419495708751, PerformanceIndicators.computeLogLikelihood(actuals, estimate), 1e-9);

        double[] shorter = {1, 2};
        assertEquals(500, assertThrows(ZMLException.class, () -> PerformanceIndicators.computeRMSE(actuals, shorter)).getErrorCode());
        assertEquals(500, assertThrows(ZMLException.class, () -> PerformanceIndicators.computeMSE(actuals, shorter)).getErrorCode());
        assertEquals(500, assertThrows(ZMLException.class, () -> PerformanceIndicators.computeRSquared(actuals, shorter)).getErrorCode());

        double[] constant = {3, 3, 3};
        // Constant actuals have zero variance, so R squared comes out as positive infinity and the
        // log likelihood as the fixed 9999.0, even though the errors are not zero.
        assertEquals(Double.POSITIVE_INFINITY, PerformanceIndicators.computeRSquared(constant, new double[]{1, 2, 3}));
        assertEquals(9999.0, PerformanceIndicators.computeLogLikelihood(constant, new double[]{1, 2, 3}));
    }
}
