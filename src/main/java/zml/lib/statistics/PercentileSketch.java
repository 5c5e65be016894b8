/*
 * add fills a bounded buffer and getPercentile reads it. count records every value ever added,
 * while at most bufferSize of them are held, so min(count, bufferSize) is the number of live
 * entries at the front of values. The array is not allocated in full up front: it grows by
 * doubling from 16 and is capped at bufferSize. Percentiles are computed by Commons Math over the
 * live prefix only, so stale or unused slots past it are never read.
 */
package zml.lib.statistics;

import java.util.Arrays;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.commons.math3.stat.StatUtils;

import zml.lib.exception.ParameterException;
import zml.lib.utils.common.Utils;

/**
 * Holds the values of a distribution for percentile look-ups: every value until bufferSize
 * values are held, then a uniform random sample of bufferSize values (reservoir sampling), so
 * percentiles are exact until the buffer is full and estimates after.
 */
public class PercentileSketch 
{
    // The most values held at once.
    private int bufferSize;

    // The number of values added so far; the first min(count, bufferSize) entries of values are held.
    private long count = 0;

    // Grows with the values held, up to bufferSize entries.
    private double[] values = new double[0];

    /**
     * Kryo creates the sketch through this constructor and then sets its fields.
     */
    private PercentileSketch() {}

    /**
     * Constructor 
     * @param bufferSize  int, the most values held
     */
    public PercentileSketch(int bufferSize)
    {
        this.bufferSize = bufferSize;
    }

    /**
     * Adds a value to the distribution.
     * @param value  double
     */
    public void add(double value)
    {
        // Until the buffer is full each value is appended; after that it replaces a held one with
        // probability bufferSize / (count + 1).
        long slot = count < bufferSize ? count : ThreadLocalRandom.current().nextLong(count + 1);
        // Incremented after the slot is drawn, because the draw must range over the values seen
        // including this one. With bufferSize 4, the fifth value draws from 0..4 and is kept with
        // probability 4/5.
        count++;
        if (slot < bufferSize)
        {
            // Equality holds only while filling, because once full, values.length equals
            // bufferSize and every kept slot is below it. With bufferSize 20 the length goes 0,
            // 16, 20.
            if (slot == values.length)
                values = Arrays.copyOf(values, Math.min(bufferSize, Math.max(16, 2 * values.length)));
            values[(int) slot] = value;
        }
    }

    /**
     * Method to find the percentile value of the values held.
     * 
     * @param percentileValue  double, percentile value in (0, 100]
     * @return  the value at the given percentile, or NaN when no value is held.
     * @throws zml.lib.exception.ParameterException exception
     */
    public double getPercentile(double percentileValue) throws ParameterException
    {
        // Rejects p ≤ 0 or p > 100 with error code 6002.
        Utils.validateParameter(percentileValue, p -> p <= 0 || p > 100, 6002, "Percentile must be greater than 0 and at most 100");
        // The cast is within int range because the minimum never exceeds bufferSize. With nothing
        // added the length is 0, and Commons Math then returns NaN.
        return StatUtils.percentile(values, 0, (int) Math.min(count, bufferSize), percentileValue);
    }
}
