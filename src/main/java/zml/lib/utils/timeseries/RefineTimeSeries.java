/*
 * Turns a raw timestamped series into one spaced at a fixed interval, with points numbered 1..n,
 * for forecasting. Each constructor ends in refine, which passes the caller's lists to one of two
 * regularizing passes. Each pass fills nulls, merges points closer than the interval, and inserts
 * averaged points into wider gaps, adding one dummyTime position per output point. refine then
 * requires a minimum size, can smooth out-of-range values, and copies the lists into the arrays
 * the getters return. The string constructor parses "timestamp,value" lines and picks the interval
 * with selectMostRecurrentLeastInterval, while the static helpers check ordering and timestamp
 * text before construction.
 */
package zml.lib.utils.timeseries;

import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT;
import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INVALID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import zml.lib.exception.InputDataException;
import zml.lib.statistics.BasicStatistics;
import zml.lib.utils.common.DecimalFormatUtils;

public class RefineTimeSeries
{
    private static final Logger LOGGER = Logger.getLogger(RefineTimeSeries.class.getName());
    /**
     * Passed to BasicStatistics to get the lower and upper bounds outside which smoothenAnomalies
     * treats a value as an anomaly.
     */
    public static final double SIGMA_TOLERANCE_FACTOR = 2d;
    /**
     * Default limit on the share of altered points; only a ratio strictly above it fails, so 4 of
     * 10 (0.4) still passes.
     */
    public static final double FILL_FRACTION = 0.4d;
    /**
     * dummyTime holds positions 1, 2, 3, ... as doubles, one per refined point; series holds the
     * refined values aligned with it.
     */
    private double[] dummyTime = null, series = null;
    /**
     * After refinement, each timestamp is exactly one interval after the previous one, because
     * every branch of the passes either keeps that spacing or rewrites the stamp to previous plus
     * interval.
     */
    private long[] time = null;
    /**
     * Leaves all arrays null, so only smoothenAnomalies and the static helpers work on such an
     * instance.
     */
    public RefineTimeSeries() { }
    /**
     * Uses FILL_FRACTION and the checked pass; the lists passed in are edited in place.
     */
    public RefineTimeSeries(ArrayList<Long> time, ArrayList<Double> series, long interval, boolean smoothenAnomalies) throws InputDataException
    {
        refine(time, series, interval, smoothenAnomalies, FILL_FRACTION, false);
    }
    /**
     * missingDataInfo true selects refineWOChecks, which judges the altered share once at the end
     * and logs a summary.
     */
    public RefineTimeSeries(ArrayList<Long> time, ArrayList<Double> series, long interval, boolean smoothenAnomalies,
            boolean missingDataInfo) throws InputDataException
    {
        refine(time, series, interval, smoothenAnomalies, FILL_FRACTION, missingDataInfo);
    }
    public RefineTimeSeries(ArrayList<Long> time, ArrayList<Double> series, long interval, boolean smoothenAnomalies, double fillFraction) throws InputDataException
    {
        refine(time, series, interval, smoothenAnomalies, fillFraction, false);
    }
    /**
     * Each entry must split into exactly two fields or it fails with INPUT_DATA_INVALID; a
     * non-numeric field raises NumberFormatException from the parse calls. Smoothing is always on
     * here.
     */
    public RefineTimeSeries(ArrayList<String> timeseries) throws InputDataException
    {
        int instants = timeseries.size();
        long currentInterval = 0;
        String[] eachDataPoint = null;
        ArrayList<Long> time = new ArrayList<>();
        ArrayList<Double> series = new ArrayList<>();
        HashMap<Long, Integer> intervals = new HashMap<>();
        for (int eachInstant = 0; eachInstant < instants; eachInstant++)
        {
            eachDataPoint = timeseries.get(eachInstant).split(",");
            if (eachDataPoint.length != 2) throw new InputDataException(INPUT_DATA_INVALID, "Invalid Format ! ");
            time.add(Long.parseLong(eachDataPoint[0]));
            series.add(Double.parseDouble(eachDataPoint[1]));
            // Counts each gap between neighbours; for stamps 0, 10, 20, 25 the map becomes {10:2,
            // 5:1}.
            if (eachInstant != 0)
            {
                currentInterval = time.get(eachInstant) - time.get(eachInstant - 1);
                if (intervals.containsKey(currentInterval))
                    intervals.put(currentInterval, intervals.get(currentInterval) + 1);
                else
                    intervals.put(currentInterval, 1);
            }
        }
        // Zero gaps come from repeated timestamps and could otherwise win as the most frequent
        // spacing.
        intervals.remove(0l);
        refine(time, series, selectMostRecurrentLeastInterval(intervals), true, FILL_FRACTION, false);
    }
    /**
     * dummyTime is seeded with 1 for the first point because both passes start their loop at index
     * 1.
     */
    private void refine(ArrayList<Long> time, ArrayList<Double> series, long interval, boolean smoothenAnomalies, double fillFraction, boolean missingDataInfo)
            throws InputDataException
    {
        ArrayList<Double> dummyTime = new ArrayList<>();
        dummyTime.add(1d);
        if (missingDataInfo)
            refineWOChecks(time, series, dummyTime, interval, fillFraction);
        else
            refineWithChecks(time, series, dummyTime, interval, fillFraction);
        // Both passes add one dummyTime entry per kept or inserted point, so a size mismatch means
        // the lists fell out of step; at least 7 refined points are then required.
        if (dummyTime.size() != time.size() || dummyTime.size() != series.size()) throw new InputDataException(INPUT_DATA_INVALID, "Ambiguity while refining given time series ! ");
        else if (dummyTime.size() < 7) throw new InputDataException(INPUT_DATA_INSUFFICIENT, "Data insufficient to forecast after refining ! ");
        // Smoothing runs after refinement, so its thresholds are computed from the gap-filled
        // values.
        if (smoothenAnomalies)
            smoothenAnomalies(series);
        this.time = time.stream().mapToLong(Long::longValue).toArray();
        this.dummyTime = dummyTime.stream().mapToDouble(Double::doubleValue).toArray();
        this.series = series.stream().mapToDouble(Double::doubleValue).toArray();
    }
    /**
     * Regularizes without stopping midway; only the final share of inserted and null-replaced
     * points is compared with fillFraction, and merged points are not counted in it.
     */
    private void refineWOChecks(ArrayList<Long> time, ArrayList<Double> series, ArrayList<Double> dummyTime, long interval, double fillFraction)
            throws InputDataException
    {
        boolean previousManipulated = false;
        int instantsGiven = time.size(), instants = instantsGiven, fills = 0, nullReplacements = 0, manipulations = 0, eachInstant, toNextIntervalInstant;
        long currentInterval = interval, currentStamp = 0, previousStamp = 0;
        double fillWith = 0;
        // A leading null takes the first non-null value; manipulations counts the nulls in
        // between, so [null, null, 3] gives 1 and sets index 0 to 3.
        if (series.get(0) == null)
        {
            for (eachInstant = 1; eachInstant < instants; eachInstant++)
            {
                if (series.get(eachInstant) != null)
                {
                    series.set(0, series.get(eachInstant));
                    break;
                }
                manipulations++;
            }
            // manipulations reaches instants - 1 only when every value after index 0 is null as
            // well.
            if (manipulations >= instants - 1) throw new InputDataException(INPUT_DATA_INVALID, "All the values in a series are null !");
            tooManyManipulations(manipulations, instantsGiven, fillFraction);
        }
        for (eachInstant = 1; eachInstant < instants; eachInstant++)
        {
            // Scans for nulls in a window whose length is the interval value taken as a count of
            // positions.
            for (toNextIntervalInstant = eachInstant; toNextIntervalInstant < eachInstant + interval && toNextIntervalInstant <= instants - 1; toNextIntervalInstant++)
            {
                if (series.get(toNextIntervalInstant) == null)
                {
                    if (toNextIntervalInstant == instants - 1)
                        series.set(toNextIntervalInstant, series.get(instants - 2));
                    else
                    {
                        // Measures the run of nulls starting here: a run reaching the end copies
                        // the previous value, otherwise the mean of the previous value and the
                        // first non-null after the run is used. For [4, null, null, 8], index 1
                        // becomes 6 and index 2 later becomes (6 + 8) / 2 = 7.
                        for (manipulations = 1; toNextIntervalInstant + manipulations < instants && series.get(toNextIntervalInstant + manipulations) == null; manipulations++);
                        if (toNextIntervalInstant + manipulations == instants)
                            series.set(toNextIntervalInstant, series.get(toNextIntervalInstant - 1));
                        else
                            series.set(toNextIntervalInstant, (series.get(toNextIntervalInstant - 1) + series.get(toNextIntervalInstant + manipulations)) / 2);
                    }
                    nullReplacements++;
                }
            }
            currentStamp = time.get(eachInstant);
            previousStamp = time.get(eachInstant - 1);
            // The order check is skipped right after a point was moved, since its rewritten stamp
            // may lie past the next raw one; equal stamps pass here and are merged below.
            if (!previousManipulated && currentStamp < previousStamp) throw new InputDataException(INPUT_DATA_INVALID, "Timestamps are not in chronological order ! ");
            previousManipulated = false;
            currentInterval = (currentStamp - previousStamp);
            // Points closer than the interval are merged: with interval 10 and stamps 0, 4, 8, 20,
            // the points at 4 and 8 become one point whose value is their mean and whose time is
            // 10.
            if (currentInterval < interval)
            {
                manipulations = 0;
                fillWith = 0;
                // The last point has nothing to merge with, so only its timestamp moves and its
                // value is kept.
                if (eachInstant == instants - 1)
                {
                    time.set(eachInstant, time.get(eachInstant - 1) + interval);
                    fillWith = series.get(eachInstant);
                }
                else
                {
                    // Each removal shifts the next point into eachInstant; summing stops once the
                    // following stamp is at least one interval after the original stamp, not the
                    // rewritten one.
                    while (eachInstant < time.size() - 1 && ((time.get(eachInstant + 1) - currentStamp) < interval))
                    {
                        fillWith += series.get(eachInstant);
                        time.remove(eachInstant);
                        series.remove(eachInstant);
                        manipulations++;
                    }
                    series.set(eachInstant, (fillWith + series.get(eachInstant)) / (manipulations + 1));
                    // instants follows the shrinking list so the outer loop and the null window
                    // stay in bounds.
                    instants -= manipulations;
                }
                time.set(eachInstant, time.get(eachInstant - 1) + interval);
                previousManipulated = true;
            }
            else if (currentInterval > interval)
            {
                // Number of points to insert: a gap of 35 with interval 10 gives 4 - 1 = 3 inserts
                // at +10, +20, +30, and the real point then moves to +40.
                manipulations = ((int) Math.ceil(currentInterval * 1d  / interval)) - 1;
                for (int eachFill = 0; eachFill < manipulations; eachFill++)
                {
                    time.add(eachInstant + eachFill, time.get(eachInstant - 1) + (eachFill + 1) * interval);
                    // The real point still sits just after each insert, so values step halfway
                    // toward it: from 0 toward 8 the inserts are 4, 6, 7.
                    series.add(eachInstant + eachFill, (series.get(eachInstant + eachFill - 1) + series.get(eachInstant + eachFill)) / 2);
                    dummyTime.add(dummyTime.get(dummyTime.size() - 1) + 1);
                }
                fills += manipulations;
                // Skips the inserted points so eachInstant again indexes the real point.
                eachInstant += manipulations;
                instants += manipulations;
                time.set(eachInstant, time.get(eachInstant - 1) + interval);
                previousManipulated = true;
            }
            // One position for the point at eachInstant, whether it was kept, merged or moved.
            dummyTime.add(dummyTime.get(dummyTime.size() - 1) + 1);
        }
        // The share is taken over the refined size, not the given size.
        double missingFraction = ((fills + nullReplacements) * 1d / instants);
        LOGGER.log(Level.INFO, "Forecast : RefineTimeSeries : MissingDataInfo - True ; "
                + "Interval : {0} ; DataSize : {1} ; RefineDataSize : {2} ; No. of manipulations : {3}", new Object[]{interval, instantsGiven, instants, fills});
        if (missingFraction > fillFraction)
        {
            // The suggested count is (int)(fills / fillFraction) - instants + 1; with 50 fills,
            // 0.4 and 100 points that is 125 - 100 + 1 = 26.
            throw new InputDataException(INPUT_DATA_INSUFFICIENT, "Almost " +
                    DecimalFormatUtils.fourDecimalFormat(missingFraction * 100) + " percent of given data is not refined."
                    + " You need atleast " + (((int) (fills / fillFraction)) - instants + 1) + " datapoints to perform a forecast !");
        }
    }
    /**
     * Same regularization as refineWOChecks, but the altered share is checked after each null
     * window, each merge removal and before each gap fill, so it fails as early as possible with
     * INPUT_DATA_INVALID and logs nothing.
     */
    private void refineWithChecks(ArrayList<Long> time, ArrayList<Double> series, ArrayList<Double> dummyTime, long interval, double fillFraction)
            throws InputDataException
    {
        boolean previousManipulated = false;
        int instantsGiven = time.size(), instants = instantsGiven, fills = 0, nullReplacements = 0, manipulations = 0, eachInstant, toNextIntervalInstant;
        long currentInterval = interval, currentStamp = 0, previousStamp = 0;
        double fillWith = 0;
        if (series.get(0) == null)
        {
            for (eachInstant = 1; eachInstant < instants; eachInstant++)
            {
                if (series.get(eachInstant) != null)
                {
                    series.set(0, series.get(eachInstant));
                    break;
                }
                manipulations++;
            }
            if (manipulations >= instants - 1) throw new InputDataException(INPUT_DATA_INVALID, "All the values in a series are null !");
            tooManyManipulations(manipulations, instantsGiven, fillFraction);
        }
        for (eachInstant = 1; eachInstant < instants; eachInstant++)
        {
            for (toNextIntervalInstant = eachInstant; toNextIntervalInstant < eachInstant + interval && toNextIntervalInstant <= instants - 1; toNextIntervalInstant++)
            {
                if (series.get(toNextIntervalInstant) == null)
                {
                    if (toNextIntervalInstant == instants - 1)
                        series.set(toNextIntervalInstant, series.get(instants - 2));
                    else
                    {
                        for (manipulations = 1; toNextIntervalInstant + manipulations < instants && series.get(toNextIntervalInstant + manipulations) == null; manipulations++);
                        if (toNextIntervalInstant + manipulations == instants)
                            series.set(toNextIntervalInstant, series.get(toNextIntervalInstant - 1));
                        else
                            series.set(toNextIntervalInstant, (series.get(toNextIntervalInstant - 1) + series.get(toNextIntervalInstant + manipulations)) / 2);
                    }
                    nullReplacements++;
                }
            }
            // Divides by the given size, so merges and inserts earlier in the pass do not change
            // the denominator.
            tooManyManipulations(nullReplacements + fills, instantsGiven, fillFraction);
            currentStamp = time.get(eachInstant);
            previousStamp = time.get(eachInstant - 1);
            if (!previousManipulated && currentStamp < previousStamp) throw new InputDataException(INPUT_DATA_INVALID, "Timestamps are not in chronological order ! ");
            previousManipulated = false;
            currentInterval = (currentStamp - previousStamp);
            if (currentInterval < interval)
            {
                manipulations = 0;
                fillWith = 0;
                if (eachInstant == instants - 1)
                {
                    time.set(eachInstant, time.get(eachInstant - 1) + interval);
                    fillWith = series.get(eachInstant);
                }
                else
                {
                    while (eachInstant < time.size() - 1 && ((time.get(eachInstant + 1) - currentStamp) < interval))
                    {
                        fillWith += series.get(eachInstant);
                        time.remove(eachInstant);
                        series.remove(eachInstant);
                        manipulations++;
                        // Merge removals count toward the ratio only while this run is being
                        // merged; they are never added to fills.
                        tooManyManipulations(fills + nullReplacements + manipulations, instantsGiven, fillFraction);
                    }
                    series.set(eachInstant, (fillWith + series.get(eachInstant)) / (manipulations + 1));
                    instants -= manipulations;
                }
                time.set(eachInstant, time.get(eachInstant - 1) + interval);
                previousManipulated = true;
            }
            else if (currentInterval > interval)
            {
                manipulations = ((int) Math.ceil(currentInterval * 1d  / interval)) - 1;
                // Checked before inserting, so a gap too large to fill fails before the lists are
                // touched.
                tooManyManipulations(fills + nullReplacements + manipulations, instantsGiven, fillFraction);
                for (int eachFill = 0; eachFill < manipulations; eachFill++)
                {
                    time.add(eachInstant + eachFill, time.get(eachInstant - 1) + (eachFill + 1) * interval);
                    series.add(eachInstant + eachFill, (series.get(eachInstant + eachFill - 1) + series.get(eachInstant + eachFill)) / 2);
                    dummyTime.add(dummyTime.get(dummyTime.size() - 1) + 1);
                }
                fills += manipulations;
                eachInstant += manipulations;
                instants += manipulations;
                time.set(eachInstant, time.get(eachInstant - 1) + interval);
                previousManipulated = true;
            }
            dummyTime.add(dummyTime.get(dummyTime.size() - 1) + 1);
        }
    }
    /**
     * Fails when the share is strictly above fillFraction: 5 of 10 with 0.4 throws, 4 of 10 does
     * not.
     */
    private void tooManyManipulations(int manipulations, int instants, double fillFraction) throws InputDataException
    {
        if ((manipulations * 1d / instants) > fillFraction) throw new InputDataException(INPUT_DATA_INVALID, "Too many manipulations to refine and hence inappropriate to forecast ! ");
    }
    /*
        Replace series values with mean of neighbour, terminalPoint with very next non-terminal
    */
    public void smoothenAnomalies(ArrayList<Double> series) throws InputDataException
    {
        int lastIndex = series.size() - 1, eachIndex = 0, validIndex = 0;
        BasicStatistics basicStatistics = new BasicStatistics(series.stream().mapToDouble(Double::doubleValue).toArray());
        // Bounds come from the whole series before any value changes, so replacements do not shift
        // them.
        double lowerThreshold = basicStatistics.getLowerThreshold(SIGMA_TOLERANCE_FACTOR),
                upperThreshold = basicStatistics.getUpperThreshold(SIGMA_TOLERANCE_FACTOR),
                eachSample = series.get(0), nextValidSample = 0;
        // A leading out-of-range run has no earlier value to average with, so it takes the first
        // in-range value after it, and validIndex marks where the main loop resumes.
        if ((eachSample < lowerThreshold) | (eachSample > upperThreshold))
        {
            for (validIndex += 1; validIndex <= lastIndex; validIndex++)
            {
                eachSample = series.get(validIndex);
                if (eachSample >= lowerThreshold && eachSample <= upperThreshold)
                {
                    nextValidSample = eachSample;
                    break;
                }
            }
            for (eachIndex = 0; eachIndex < validIndex; eachIndex++)
                series.set(eachIndex, nextValidSample);
        }
        for (eachIndex = validIndex + 1; eachIndex <= lastIndex; eachIndex++)
        {
            eachSample = series.get(eachIndex);
            // Each out-of-range run is replaced using the already-updated value before it: for [5,
            // 100, 100, 7] with 100 out of range, index 1 becomes 6 and index 2 becomes 6.5, and
            // the loop's increment then skips the valid point.
            if ((eachSample < lowerThreshold) | (eachSample > upperThreshold))
            {
                for (validIndex = eachIndex + 1; validIndex <= lastIndex; validIndex++)
                {
                    eachSample = series.get(validIndex);
                    if (eachSample >= lowerThreshold && eachSample <= upperThreshold)
                    {
                        nextValidSample = eachSample;
                        break;
                    }
                }
                // A run reaching the end has no later in-range value, so it copies the value just
                // before the run.
                if (validIndex > lastIndex)
                {
                    nextValidSample = series.get(eachIndex - 1);
                    for (; eachIndex < validIndex; eachIndex++)
                        series.set(eachIndex, nextValidSample);
                }
                else
                    for (; eachIndex < validIndex; eachIndex++)
                        series.set(eachIndex, (series.get(eachIndex - 1) + nextValidSample) / 2);
            }
        }
    }
    /**
     * Only the text before the first comma is read, so values are not parsed here; a blank or
     * non-numeric timestamp fails through parseLongWithCheck.
     */
    public static void preCheckChronologicalOrder(List<String> data) throws InputDataException
    {
        int size = data.size();
        ArrayList<Long> timeStamps = new ArrayList<>();
        for (int eachIndex = 0; eachIndex < size; eachIndex++)
            timeStamps.add(parseLongWithCheck(data.get(eachIndex).split(",")[0]));
        preCheckChronologicalOrder(timeStamps);
    }
    public static void preCheckChronologicalOrder(ArrayList<Long> timeStamps) throws InputDataException
    {
        int size = timeStamps.size();
        // Stricter than refinement: an equal timestamp fails here, while refine merges repeated
        // stamps; lists of 0 or 1 entries pass.
        if (size > 1)
            for (int eachIndex = 1; eachIndex < size; eachIndex++)
                if (timeStamps.get(eachIndex) <= timeStamps.get(eachIndex - 1)) throw new InputDataException(INPUT_DATA_INVALID, "Timestamps are not in chronological order ! "); 
    }
    /**
     * Same gap counting as the string constructor, for callers holding timestamps only; if all
     * stamps are equal, or there are fewer than two, the result is 0.
     */
    public static long mostRecurrentLeastInterval(ArrayList<Long> timestamps)
    {
        int instants = timestamps.size();
        long currentInterval = 0;
        HashMap<Long, Integer> intervals = new HashMap<>();
        for (int eachInstant = 0; eachInstant < instants; eachInstant++)
        {
            if (eachInstant != 0)
            {
                currentInterval = timestamps.get(eachInstant) - timestamps.get(eachInstant - 1);
                if (intervals.containsKey(currentInterval))
                    intervals.put(currentInterval, intervals.get(currentInterval) + 1);
                else
                    intervals.put(currentInterval, 1);
            }
        }
        intervals.remove(0l);
        return selectMostRecurrentLeastInterval(intervals);
    }
    public static long selectMostRecurrentLeastInterval(HashMap<Long, Integer> intervalsFrequencyMap)
    {
        // Picks the interval with the highest count, and the smaller interval on a tie, so HashMap
        // iteration order cannot change the result: {10:5, 5:5, 20:2} gives 5.
        if (intervalsFrequencyMap == null || intervalsFrequencyMap.size() == 0) return 0l;
        long mostRecurrentLeastInterval = Long.MAX_VALUE;
        int eachFrequency = 0, highestFrequency = 0;
        for (Long eachInterval : intervalsFrequencyMap.keySet())
        {
            if ((eachFrequency = intervalsFrequencyMap.get(eachInterval)) > highestFrequency)
            {
                highestFrequency = eachFrequency;
                mostRecurrentLeastInterval = eachInterval;
            }
            else if (eachFrequency == highestFrequency && eachInterval < mostRecurrentLeastInterval)
                mostRecurrentLeastInterval = eachInterval;
        }
        return mostRecurrentLeastInterval;
    }
    /**
     * Trims before parsing, so " 42 " is accepted; null, blank and non-numeric text all become
     * INPUT_DATA_INVALID instead of a NumberFormatException.
     */
    public static long parseLongWithCheck(String input) throws InputDataException
    {
        if (input == null) throw new InputDataException(INPUT_DATA_INVALID, "Time-Stamp value cannot be null !");
        String trimmed = input.trim();
        if (trimmed.isEmpty()) throw new InputDataException(INPUT_DATA_INVALID, "Time-Stamp cannot be empty");
        try
        {
            return Long.parseLong(trimmed);
        }
        catch (NumberFormatException numberFormatException)
        {
            throw new InputDataException(INPUT_DATA_INVALID, "Invalid Time-Stamp value");
        }
    }
    /**
     * The getters return the stored arrays themselves, so a caller that modifies one changes this
     * object's data.
     */
    public long[] getTime()
    {
        return time;
    }
    public double[] getDummyTime()
    {
        return dummyTime;
    }
    public double[] getSeries()
    {
        return series;
    }
    /**
     * Needs a refined instance; after refinement time holds at least 7 entries.
     */
    public long getLastTimestamp()
    {
        return time[time.length - 1];
    }
}
