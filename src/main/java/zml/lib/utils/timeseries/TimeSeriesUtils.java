/*
 * Static helpers for univariate series. Input checks return true or throw InputDataException on
 * null, empty or too-short input, where too short means under five instants unless a minimum is
 * passed. The transforms mostly run those checks first: lag embedding into a matrix, min–max
 * scaling, straight-line fits against 1-based positions, detrending and retrending with a slope,
 * and a logarithm that also accepts zero and negatives. The forecast path parses holiday and
 * business-hour strings, then walks forward from the last timestamp in fixed steps. It skips slots
 * that fall on a holiday or outside the daily window and maps each kept slot to the tail of an
 * estimate array. The class holds no fields, so calls share no state.
 */
package zml.lib.utils.timeseries;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;

import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.stat.regression.SimpleRegression;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ZMLException;

public class TimeSeriesUtils {

    /**
     * Each NaN or infinite entry is overwritten in place with fillWith. When fillWith is null, the
     * first such entry throws before anything is replaced, so the array is never altered in that
     * case.
     */
    public static final void preCheckFiniteness(double[] timeSeries, Double fillWith) throws InputDataException {
        int dimension = timeSeries.length;
        for (int each = 0; each < dimension; each++) {
            if (!Double.isFinite(timeSeries[each])) {
                if (fillWith == null) {
                    throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "All entries have to be finite !");
                } else {
                    timeSeries[each] = fillWith;
                }
            }
        }
    }

    /**
     * This never returns false, so callers use it only for its exception. Null is reported as
     * INPUT_DATA_INVALID, while an empty or short series is reported as INPUT_DATA_INSUFFICIENT.
     */
    public static final boolean preCheckSeries(double[] series, int minimumSampleSize) throws InputDataException {
        if (series == null) {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "Given series cannot be null ! ");
        } else if (series.length == 0) {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "Given series does not have any instants recorded ! ");
        } else if (series.length < minimumSampleSize) {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "A series must have atleast " + minimumSampleSize + " instants recorded ! ");
        } else {
            return true;
        }
    }

    /**
     * These are the same checks as the method above, with the minimum fixed at five instants,
     * which every transform below relies on.
     */
    public static final boolean preCheckTimeSeries(double[] timeSeries) throws InputDataException {
        if (timeSeries == null) {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "Given time series cannot be null ! ");
        } else if (timeSeries.length == 0) {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "Given time series does not have any instants recorded ! ");
        } else if (timeSeries.length < 5) {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "A time series must have atleast 5 instants recorded ! ");
        } else {
            return true;
        }
    }

    /**
     * Unlike the array version, an empty list is reported as INPUT_DATA_INVALID rather than
     * INSUFFICIENT.
     */
    public static final boolean preCheckTimeSeries(List<Double> timeSeries) throws InputDataException {
        if (timeSeries == null) {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "Given time series cannot be null !");
        } else if (timeSeries.isEmpty()) {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "Given time series does not have any instants recorded !");
        } else if (timeSeries.size() < 5) {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, " A time series must have atleast 5 instants recorded ! ");
        } else {
            return true;
        }
    }

    /**
     * The checks run in order: nulls, then empties, then the minimum on the values, then the
     * length match. A short series whose timestamps also differ in length therefore reports the
     * size error, and the minimum is never applied to timestamps on their own.
     */
    public static final boolean preCheckTimeSeries(ArrayList<Long> timestamps, ArrayList<Double> timeSeries, int minimumSampleSize) throws InputDataException {
        if (timestamps == null) {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "Given timestamps cannot be null ! ");
        } else if (timeSeries == null) {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, " Given timeSeries cannot be null ! ");
        } else if (timestamps.isEmpty()) {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "Given timestamps does not have any instants recorded ! ");
        } else if (timeSeries.isEmpty()) {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "Given timeSeries does not have any samples recorded ! ");
        } else if (timeSeries.size() < minimumSampleSize) {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "Given timeSeries must have atleast " + minimumSampleSize + " instants recorded ! ");
        } else if (timestamps.size() != timeSeries.size()) {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "Dimension mismatch, timestamps vs timeseries ! ");
        } else {
            return true;
        }
    }

    /**
     * Only the lengths are compared, and a mismatch is raised as a ZMLException with code 500;
     * contents are not inspected.
     */
    public static final void checkTotalInstants(double[] series1, double[] series2) throws ZMLException {
        if (series1.length != series2.length) {
            throw new ZMLException(500, "Incompatible series pair !");
        }
    }

    public static HashMap<String, Double> businessHourHolidayOperations(Set<DayOfWeek> holidays, ZoneId zoneId,
            int[] businessMinutes, int forecastPoints, long lastTimestamp, long interval, double[] estimate) {
        // The estimate holds fitted training values followed by the forecastPoints forecast
        // values. With 105 entries and 5 points, trainLength is 100 and points 1 to 5 read indices
        // 100 to 104.
        int trainLength = estimate.length - forecastPoints;
        int pointsSkipped = 0;
        int skippedAtLastPoint = 0;
        // A week is 604800000 ms. The long literal keeps the product from overflowing int
        // arithmetic.
        long weekMillis = 7L * 24 * 60 * 60 * 1000;
        int minutes = 0;
        long timestamp = 0;
        LocalDateTime date = null;

        HashMap<String, Double> forecast = new HashMap<>();
        for (int eachForecastPoint = 1; eachForecastPoint <= forecastPoints; eachForecastPoint++) {
            // Holidays and business hours repeat weekly, so once a run of skipped slots spans a
            // whole week (or, with interval 0, stands on one slot) no later slot can pass, and
            // the points still to place are left out.
            long skippedInARow = pointsSkipped - skippedAtLastPoint;
            if (skippedInARow > 0 && (interval == 0 || skippedInARow * Math.abs(interval) >= weekMillis)) {
                break;
            }
            // Each skipped slot pushes this and every later point one more interval forward. With
            // interval 3600000 and slot 2 skipped, point 2 lands at lastTimestamp + 3 * 3600000.
            timestamp = (lastTimestamp + ((eachForecastPoint + pointsSkipped) * interval));
            date = LocalDateTime.ofInstant(Instant.ofEpochMilli(timestamp), zoneId);

            if (holidays != null) {
                DayOfWeek day = date.getDayOfWeek();
                if (holidays.contains(day)) {
                    pointsSkipped++;
                    eachForecastPoint--;
                    continue;
                }
            }
            if (businessMinutes != null) {
                // This is the minute of the day, with seconds ignored. Both window ends are
                // inclusive, so with [540, 1050] the times 09:00 and 17:30 pass and 17:31 is
                // skipped.
                minutes = (date.getHour() * 60) + date.getMinute();
                if ((minutes < businessMinutes[0]) || (minutes > businessMinutes[1])) {
                    pointsSkipped++;
                    eachForecastPoint--;
                    continue;
                }
            }
            // A skipped slot retries the same point at the next slot, so the map gets one entry
            // per forecast point placed, keyed by the slot that passed the checks.
            skippedAtLastPoint = pointsSkipped;
            // Keys are epoch milliseconds written as decimal strings. A HashMap keeps no order, so
            // a caller needing time order must sort the keys.
            forecast.put(String.valueOf(timestamp), estimate[trainLength + eachForecastPoint - 1]);
        }
        return forecast;
    }

    /**
     * holidaysString is a comma-separated list of day names, and businessHoursString is
     * "HHMM-HHMM". Both are turned into the set and minute window the method above consumes.
     */
    public static HashMap<String, Double> businessHourHolidayOperations(String holidaysString, ZoneId zoneId,
            String businessHoursString, int forecastPoints, long lastTimestamp, long interval, double[] estimate) {
        HashSet<DayOfWeek> holidays = new HashSet<>();
        int[] businessMinutes = null;
        // Without a zone both strings are ignored, leaving an empty holiday set and no business
        // window; the timestamps are then read in UTC, which no check uses.
        if (zoneId != null) {
            if (holidaysString != null) {
                String[] days = holidaysString.split(",");
                // Names are upper-cased before DayOfWeek.valueOf, so "saturday,Sunday" works.
                // Nothing is trimmed, though, so "Saturday, Sunday" makes valueOf throw
                // IllegalArgumentException on " SUNDAY".
                IntStream.range(0, days.length).forEach(n -> holidays.add(DayOfWeek.valueOf(days[n].toUpperCase())));
            }
            if (businessHoursString != null) {
                businessMinutes = new int[2];
                // For "0900-1730" the window becomes 9*60+0 = 540 and 17*60+30 = 1050. Each part
                // must have at least four digits, or substring or parseInt throws.
                String[] hours = businessHoursString.split("-");
                int hour = 0;
                int minutes = 0;
                for (int eachHour = 0; eachHour < 2; eachHour++) {
                    hour = Integer.parseInt(hours[eachHour].substring(0, 2));
                    minutes = Integer.parseInt(hours[eachHour].substring(2, 4));
                    businessMinutes[eachHour] = (hour * 60 + minutes);
                }
            }
        }
        return businessHourHolidayOperations(holidays, zoneId == null ? ZoneOffset.UTC : zoneId, businessMinutes, forecastPoints, lastTimestamp, interval, estimate);
    }

    /**
     * Each row is a sliding window of embeddingDimension consecutive values, in the same order as
     * the series.
     */
    public static final RealMatrix embedding(double[] timeSeries, int embeddingDimension) throws InputDataException {
        TimeSeriesUtils.preCheckTimeSeries(timeSeries);
        // A dimension longer than the series yields a single 1 x n row holding the whole series
        // instead of an empty matrix.
        if (timeSeries.length < embeddingDimension) {
            return MatrixUtils.createRowRealMatrix(timeSeries);
        }
        // For length 6 and dimension 3 there are 4 rows: [x0,x1,x2], [x1,x2,x3], [x2,x3,x4] and
        // [x3,x4,x5].
        int embeddingRows = timeSeries.length - embeddingDimension + 1;
        RealMatrix embedding = MatrixUtils.createRealMatrix(embeddingRows, embeddingDimension);
        for (int eachRow = 0; eachRow < embeddingRows; eachRow++) {
            embedding.setRowVector(eachRow, MatrixUtils.createRealVector(Arrays
                    .copyOfRange(timeSeries, eachRow, eachRow + embeddingDimension)));
        }
        return embedding;
    }

    public static final double[] minMaxScaling(double[] timeSeries) throws InputDataException {
        TimeSeriesUtils.preCheckTimeSeries(timeSeries);

        int timeSeriesLength = timeSeries.length;

        // A copy is sorted only to find the minimum and maximum, leaving the caller's array
        // untouched.
        double[] sortedEvents = new double[timeSeriesLength];
        System.arraycopy(timeSeries, 0, sortedEvents, 0, timeSeriesLength);
        Arrays.sort(sortedEvents);

        double min = sortedEvents[0];
        double max = sortedEvents[timeSeriesLength - 1];
        double range = max - min;

        double[] scaledEvents = new double[timeSeriesLength];
        System.arraycopy(timeSeries, 0, scaledEvents, 0, timeSeriesLength);
        // A constant series has range 0 and would divide by zero, so every scaled value is 0.0.
        if (range == 0) {
            Arrays.fill(scaledEvents, 0.0);
            return scaledEvents;
        }
        // Values map into [0, 1]. For [2,4,6,3,5], min is 2 and range is 4, so 4 becomes 0.5 and 6
        // becomes 1.
        return DoubleStream.of(scaledEvents).map(rawValue -> (rawValue - min) / range).toArray();
    }

    public static final double[] simpleRegression(double[] series) throws InputDataException {
        preCheckTimeSeries(series);
        return simpleRegressionWOprecheck(series);
    }

    /**
     * The fit runs against x = 1..n, and the result is [intercept, slope, R²]. For [2,4,6,8,10] it
     * gives [0, 2, 1]. Without the precheck, an input under two points gives NaN from
     * SimpleRegression.
     */
    public static final double[] simpleRegressionWOprecheck(double[] series) {
        int instants = series.length;
        SimpleRegression simpleRegression = new SimpleRegression(true);
        for (int eachInstant = 0; eachInstant < instants; eachInstant++) {
            simpleRegression.addData(eachInstant + 1, series[eachInstant]);
        }
        return new double[]{simpleRegression.getIntercept(), simpleRegression.getSlope(), simpleRegression.getRSquare()};
    }

    /**
     * The line is forced through the origin, and only its slope is returned. It uses the same
     * 1-based x positions as simpleRegression, so the two slopes are comparable.
     */
    public static final double simpleRegressionWithoutIntercept(double[] series) throws InputDataException {
        preCheckTimeSeries(series);
        int instants = series.length;
        SimpleRegression simpleRegression = new SimpleRegression(false);
        for (int eachInstant = 0; eachInstant < instants; eachInstant++) {
            simpleRegression.addData(eachInstant + 1, series[eachInstant]);
        }
        return simpleRegression.getSlope();
    }

    /**
     * slope * k is subtracted at 1-based instant k, and retrend adds it back at the same
     * positions. The two are exact inverses for the same slope: [3,5,7] with slope 2 becomes
     * [1,1,1].
     */
    public static final double[] detrend(double[] timeSeries, double slope) {
        return IntStream.rangeClosed(1, timeSeries.length) //stream of instants
                .mapToDouble(eachInstant -> timeSeries[eachInstant - 1] - slope * eachInstant) //stream of detrended values
                .toArray();
    }

    public static final double[] retrend(double[] detrendedSeries, double slope) {
        return IntStream.rangeClosed(1, detrendedSeries.length)
                .mapToDouble(eachInstant -> (detrendedSeries[eachInstant - 1] + slope * eachInstant))
                .toArray();
    }

    /**
     * ln is applied to each element of a new array, so zeros and negatives do not throw.
     */
    public static final double[] findLog(double[] data) {
        double[] logData = new double[data.length];
        for (int eachValue = 0; eachValue < data.length; eachValue++) {
            logData[eachValue] = ln(data[eachValue]);
        }
        return logData;
    }

    /**
     * Entries are uniform in [0, 1e-5) from Math.random, so each call gives different values.
     */
    public static double[][] getRandomErrorMatrix(int rows, int columns) {
        double[][] error = new double[rows][columns];
        for (int eachRow = 0; eachRow < rows; eachRow++) {
            for (int eachColumn = 0; eachColumn < columns; eachColumn++) {
                error[eachRow][eachColumn] = Math.random() * 1E-5;
            }
        }
        return error;
    }

    /**
     * A positive value gives its natural log. A negative value v gives log(-v)/log(-2v); for
     * example, -1 gives log(1)/log(2) = 0. Zero gives log(1e-102), about -234.86.
     */
    public static final double ln(double value) {
        if (value > 0.0) {
            return Math.log(value);
        } else if (value < 0.0) {
            return Math.log(-1.0 * value) / Math.log(-2.0 * value);
        } else {
            return Math.log(1E-102);
        }
    }
}
