/*
 * Tests RefineTimeSeries, which turns timestamp and value input into a regular grid. The input
 * comes either as comma-separated rows or as parallel lists. It derives the interval from the
 * stamps, fills gaps, handles stamps that fall off the grid, and smooths outliers. Invalid input
 * raises InputDataException, with 999 for malformed or unordered data and 998 when too little
 * usable data remains. The static helpers for ordering, interval detection and number parsing are
 * checked on their own.
 */
package zml.lib.utils.timeseries;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import zml.lib.exception.InputDataException;

class RefineTimeSeriesTest
{
    /**
     * Boxes the varargs into a mutable ArrayList, the type the list constructors take.
     */
    private static ArrayList<Long> stamps(long... values)
    {
        ArrayList<Long> list = new ArrayList<>();
        for (long value : values)
            list.add(value);
        return list;
    }

    /**
     * Copies into an ArrayList so the list stays mutable and can hold null for a missing value.
     */
    private static ArrayList<Double> values(Double... values)
    {
        return new ArrayList<>(Arrays.asList(values));
    }

    /**
     * Asserts an InputDataException and returns its code, so each check reduces to comparing one
     * number.
     */
    private static int codeOf(org.junit.jupiter.api.function.Executable executable)
    {
        return assertThrows(InputDataException.class, executable).getErrorCode();
    }

    @Test
    void refinesTimestampValueRows() throws Exception
    {
        // A 60 s grid with a gap after 120, stamps 320 and 360 closer than the interval, and an
        // outlier at 420.
        List<String> rows = Arrays.asList("0,10", "60,11", "120,12", "240,14", "300,15", "320,15.5",
                "360,16", "420,90", "480,18", "540,19", "600,20");
        RefineTimeSeries refined = new RefineTimeSeries(new ArrayList<>(rows));
        assertArrayEquals(new long[]{0, 60, 120, 180, 240, 300, 360, 420, 480, 540, 600}, refined.getTime());
        // The gap at 180 is filled with 13, and the outlier 90 at 420 becomes 16.875, the mean of
        // the refined 15.75 before it and the 18 after it.
        assertArrayEquals(new double[]{10, 11, 12, 13, 14, 15, 15.75, 16.875, 18, 19, 20}, refined.getSeries(), 1e-12);
        // One-based index for each grid point.
        assertArrayEquals(new double[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11}, refined.getDummyTime());
        assertEquals(600, refined.getLastTimestamp());

        // A semicolon separator or a third field counts as malformed and gives 999.
        assertEquals(999, codeOf(() -> new RefineTimeSeries(new ArrayList<>(List.of("0,1", "60;2")))));
        assertEquals(999, codeOf(() -> new RefineTimeSeries(new ArrayList<>(List.of("0,1,2")))));
    }

    @Test
    void smoothsLeadingInnerAndTrailingOutliers() throws Exception
    {
        // 10, 11, 10, 11, ... with a high leading value, a high inner run and a low trailing run.
        ArrayList<Double> series = new ArrayList<>();
        for (int index = 0; index < 30; index++)
            series.add(index % 2 == 0 ? 10d : 11d);
        series.set(0, 60d);
        series.set(14, 60d);
        series.set(15, 60d);
        series.set(28, -40d);
        series.set(29, -40d);
        // Smooths the list in place.
        new RefineTimeSeries().smoothenAnomalies(series);
        // The leading outlier takes the value 11 that follows it.
        assertEquals(11, series.get(0));
        // Each inner outlier becomes the mean of the value before it, already smoothed, and the
        // next normal value: (11 + 10) / 2 = 10.5, then (10.5 + 10) / 2 = 10.25.
        assertEquals(List.of(11d, 10.5, 10.25, 10d), series.subList(13, 17));
        // The trailing run takes the last normal value, 11.
        assertEquals(List.of(11d, 11d, 11d), series.subList(27, 30));
    }

    @Test
    void refinesListsWithAndWithoutMissingDataInfo() throws Exception
    {
        RefineTimeSeries filled = new RefineTimeSeries(stamps(0, 10, 20, 30, 40, 50, 60, 70),
                values(null, 4d, null, null, 8d, 9d, null, 12d), 10, false);
        // A leading null copies the next value, 4. Inner nulls are filled linearly between their
        // neighbours, so 4 to 8 gives 6 and 7, and 10.5 lies midway between 9 and 12.
        assertArrayEquals(new double[]{4, 4, 6, 7, 8, 9, 10.5, 12}, filled.getSeries(), 1e-12);

        // A gap of four missing points is too much for 8 given points, but not for the 12 refined.
        assertEquals(999, codeOf(() -> new RefineTimeSeries(stamps(0, 10, 60, 70, 80, 90, 100, 110),
                values(1d, 2d, 3d, 4d, 5d, 6d, 7d, 8d), 10, false)));
        RefineTimeSeries withInfo = new RefineTimeSeries(stamps(0, 10, 60, 70, 80, 90, 100, 110),
                values(1d, 2d, 3d, 4d, 5d, 6d, 7d, 8d), 10, false, true);
        assertEquals(12, withInfo.getSeries().length);
        // Each filled point halves the distance to the next given value, 3, going from 2 through
        // 2.5, 2.75 and so on.
        assertArrayEquals(new double[]{2, 2.5, 2.75, 2.875, 2.9375, 3}, Arrays.copyOfRange(withInfo.getSeries(), 1, 7), 1e-12);
        // Six missing points are too many even with the flag set, giving 998.
        assertEquals(998, codeOf(() -> new RefineTimeSeries(stamps(0, 10, 80, 90, 100, 110, 120, 130),
                values(1d, 2d, 3d, 4d, 5d, 6d, 7d, 8d), 10, false, true)));

        // A stamp that goes back in time gives 999, as does a series with no values at all.
        assertEquals(999, codeOf(() -> new RefineTimeSeries(stamps(0, 10, 5, 30, 40, 50, 60, 70),
                values(1d, 2d, 3d, 4d, 5d, 6d, 7d, 8d), 10, false)));
        assertEquals(999, codeOf(() -> new RefineTimeSeries(stamps(0, 10, 20), values(null, null, null), 10, false)));
        // Six regular points are too few and give 998.
        assertEquals(998, codeOf(() -> new RefineTimeSeries(stamps(0, 10, 20, 30, 40, 50),
                values(1d, 2d, 3d, 4d, 5d, 6d), 10, false)));
    }

    @Test
    void staticHelpers() throws Exception
    {
        RefineTimeSeries.preCheckChronologicalOrder(List.of("1,5", "2,6"));
        // Stamps must strictly increase, so a repeated stamp fails in the same way as a
        // non-numeric one.
        assertEquals(999, codeOf(() -> RefineTimeSeries.preCheckChronologicalOrder(List.of("1,5", "2,6", "2,7"))));
        assertEquals(999, codeOf(() -> RefineTimeSeries.preCheckChronologicalOrder(List.of("1,5", "x,6"))));

        // The intervals 60, 60, 30 and 30 tie, and the smaller one, 30, wins.
        assertEquals(30, RefineTimeSeries.mostRecurrentLeastInterval(stamps(0, 60, 120, 150, 180)));
        // The zero interval between equal stamps is not counted, which leaves 60; a single stamp
        // has no interval and gives 0.
        assertEquals(60, RefineTimeSeries.mostRecurrentLeastInterval(stamps(0, 0, 60)));
        assertEquals(0, RefineTimeSeries.mostRecurrentLeastInterval(stamps(5)));

        // Surrounding spaces are trimmed before parsing.
        assertEquals(42, RefineTimeSeries.parseLongWithCheck(" 42 "));
        assertEquals(999, codeOf(() -> RefineTimeSeries.parseLongWithCheck(null)));
        assertEquals(999, codeOf(() -> RefineTimeSeries.parseLongWithCheck("  ")));
        assertEquals(999, codeOf(() -> RefineTimeSeries.parseLongWithCheck("4x")));
    }
}
