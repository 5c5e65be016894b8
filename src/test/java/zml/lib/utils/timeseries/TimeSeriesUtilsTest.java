/*
 * Tests TimeSeriesUtils: the input prechecks and their error codes, matrix and array transforms,
 * regression and trend helpers, and logarithms. It also tests how forecast values are mapped onto
 * timestamps, skipping holidays and hours outside business hours. The prechecks use 999 for
 * missing or invalid input and 998 for too few points. The business-hour test builds its stamps in
 * UTC, so its weekday and hour arithmetic does not depend on the machine's zone.
 */
package zml.lib.utils.timeseries;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.linear.RealMatrix;
import org.junit.jupiter.api.Test;

import zml.lib.exception.InputDataException;

class TimeSeriesUtilsTest
{
    /**
     * One hour in milliseconds, the unit of the stamps passed to businessHourHolidayOperations.
     */
    private static final long HOUR = 3_600_000L;

    private static int codeOf(org.junit.jupiter.api.function.Executable executable)
    {
        return assertThrows(InputDataException.class, executable).getErrorCode();
    }

    @Test
    void prechecks() throws Exception
    {
        // The second argument is the minimum length, so two values against a minimum of three give
        // 998.
        assertTrue(TimeSeriesUtils.preCheckSeries(new double[]{1, 2, 3}, 3));
        assertEquals(999, codeOf(() -> TimeSeriesUtils.preCheckSeries(null, 3)));
        assertEquals(998, codeOf(() -> TimeSeriesUtils.preCheckSeries(new double[0], 3)));
        assertEquals(998, codeOf(() -> TimeSeriesUtils.preCheckSeries(new double[]{1, 2}, 3)));
        // Four values are still too few for the one-argument overload.
        assertEquals(998, codeOf(() -> TimeSeriesUtils.preCheckTimeSeries(new double[]{1, 2, 3, 4})));
        // An empty list is invalid, an empty array insufficient.
        assertEquals(999, codeOf(() -> TimeSeriesUtils.preCheckTimeSeries(List.<Double>of())));
        assertEquals(998, codeOf(() -> TimeSeriesUtils.preCheckTimeSeries(List.of(1d, 2d))));
        ArrayList<Long> stamps = new ArrayList<>(List.of(1L, 2L, 3L));
        // Null values give 999, and values shorter than the stamps, or fewer than the minimum of
        // 4, give 998.
        assertEquals(999, codeOf(() -> TimeSeriesUtils.preCheckTimeSeries(stamps, null, 2)));
        assertEquals(998, codeOf(() -> TimeSeriesUtils.preCheckTimeSeries(stamps, new ArrayList<>(List.of(1d, 2d)), 2)));
        assertEquals(998, codeOf(() -> TimeSeriesUtils.preCheckTimeSeries(stamps, new ArrayList<>(List.of(1d, 2d, 3d)), 4)));

        double[] series = {1, Double.NaN, Double.POSITIVE_INFINITY};
        // Without a replacement value, a non-finite entry is rejected and the array is left
        // untouched.
        assertEquals(999, codeOf(() -> TimeSeriesUtils.preCheckFiniteness(series, null)));
        assertTrue(Double.isNaN(series[1]));
        // With 0 as the replacement, the NaN and the infinity are overwritten in place.
        TimeSeriesUtils.preCheckFiniteness(series, 0d);
        assertArrayEquals(new double[]{1, 0, 0}, series);
    }

    @Test
    void embeddingScalingRegressionAndTrends() throws Exception
    {
        // Rows are sliding windows of three consecutive values, so five values give three rows,
        // the last being {3, 4, 5}.
        RealMatrix embedding = TimeSeriesUtils.embedding(new double[]{1, 2, 3, 4, 5}, 3);
        assertArrayEquals(new double[]{3, 4, 5}, embedding.getRow(2));
        assertEquals(3, embedding.getRowDimension());
        // A window wider than the series yields the whole series as a single row.
        assertArrayEquals(new double[]{1, 2, 3, 4, 5}, TimeSeriesUtils.embedding(new double[]{1, 2, 3, 4, 5}, 6).getRow(0));

        // Each value maps to (x - 2) / (6 - 2); a constant series has zero range and maps to all
        // zeros.
        assertArrayEquals(new double[]{0, 0.25, 0.5, 0.75, 1}, TimeSeriesUtils.minMaxScaling(new double[]{2, 3, 4, 5, 6}));
        assertArrayEquals(new double[5], TimeSeriesUtils.minMaxScaling(new double[]{7, 7, 7, 7, 7}));

        // With x counted from 1, 3 = 1 + 2·1, so intercept 1 and slope 2 come first; two points
        // are too few and throw.
        assertArrayEquals(new double[]{1, 2, 1}, TimeSeriesUtils.simpleRegression(new double[]{3, 5, 7, 9, 11}), 1e-12);
        // Through the origin, 2 = 2·1 fits every point.
        assertEquals(2, TimeSeriesUtils.simpleRegressionWithoutIntercept(new double[]{2, 4, 6, 8, 10}), 1e-12);
        assertThrows(InputDataException.class, () -> TimeSeriesUtils.simpleRegression(new double[]{1, 2}));

        // Subtracts the slope times the one-based index, so 5 - 2·1 = 3 and 7 - 2·2 = 3; retrend
        // adds it back.
        double[] detrended = TimeSeriesUtils.detrend(new double[]{5, 7}, 2);
        assertArrayEquals(new double[]{3, 3}, detrended);
        assertArrayEquals(new double[]{5, 7}, TimeSeriesUtils.retrend(detrended, 2));

        assertArrayEquals(new double[]{0, 1}, TimeSeriesUtils.findLog(new double[]{1, Math.E}), 1e-12);
        // ln accepts negative input without giving NaN, and zero maps to ln(1E-102) rather than
        // negative infinity.
        assertEquals(Math.log(3) / Math.log(6), TimeSeriesUtils.ln(-3), 1e-12);
        assertEquals(Math.log(1E-102), TimeSeriesUtils.ln(0));
    }

    @Test
    void businessHoursAndHolidaysSkipForecastPoints()
    {
        // The last four values are the forecasts that get mapped onto stamps; the earlier values
        // are not used.
        double[] estimate = {1, 2, 10, 11, 12, 13};
        // Thursday noon, daily points: Saturday and Sunday are skipped and push the rest on.
        long thursday = Instant.parse("2026-12-10T12:00:00Z").toEpochMilli();
        // Holiday names match regardless of case. Friday gets 10, the weekend is skipped, and
        // Monday to Wednesday get 11, 12 and 13; the keys are stamps in milliseconds, written as
        // strings.
        Map<String, Double> daily = TimeSeriesUtils.businessHourHolidayOperations("saturday,SUNDAY", ZoneOffset.UTC,
                "0900-1700", 4, thursday, 24 * HOUR, estimate);
        assertEquals(Map.of(String.valueOf(thursday + 24 * HOUR), 10d, String.valueOf(thursday + 4 * 24 * HOUR), 11d,
                String.valueOf(thursday + 5 * 24 * HOUR), 12d, String.valueOf(thursday + 6 * 24 * HOUR), 13d), daily);

        // Friday 16:00, hourly points: 17:00 is still open, then Saturday 09:00.
        long friday = Instant.parse("2026-12-11T16:00:00Z").toEpochMilli();
        // With no holidays, the hourly steps stop at 17:00, which still counts as open, and resume
        // at Saturday 09:00, seventeen hours after the start.
        Map<String, Double> hourly = TimeSeriesUtils.businessHourHolidayOperations(null, ZoneOffset.UTC,
                "0900-1700", 2, friday, HOUR, new double[]{1, 2, 3});
        assertEquals(Map.of(String.valueOf(friday + HOUR), 2d, String.valueOf(friday + 17 * HOUR), 3d), hourly);

        // Without business hours only holidays skip; without a zone nothing does.
        Map<String, Double> allHours = Map.of(String.valueOf(friday + HOUR), 2d, String.valueOf(friday + 2 * HOUR), 3d);
        assertEquals(allHours, TimeSeriesUtils.businessHourHolidayOperations("SUNDAY", ZoneOffset.UTC, null, 2, friday, HOUR, new double[]{1, 2, 3}));
        // Without a zone, even a Friday holiday and a one-hour window skip nothing.
        assertEquals(allHours, TimeSeriesUtils.businessHourHolidayOperations("FRIDAY", null, "0900-1000", 2, friday, HOUR, new double[]{1, 2, 3}));

        // Daily points at midnight never fall in business hours: the call gives up after a week.
        long midnight = Instant.parse("2026-12-10T00:00:00Z").toEpochMilli();
        // The preemptive timeout makes a looping call fail the test instead of hanging the run.
        assertEquals(Map.of(), assertTimeoutPreemptively(Duration.ofSeconds(5), () -> TimeSeriesUtils.businessHourHolidayOperations(
                "saturday,sunday", ZoneOffset.UTC, "0900-1700", 3, midnight, 24 * HOUR, new double[]{1, 2, 3, 4, 5})));
    }
}
