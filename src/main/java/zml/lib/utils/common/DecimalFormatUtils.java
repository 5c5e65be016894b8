package zml.lib.utils.common;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.stream.DoubleStream;

import zml.lib.exception.InputDataException;

/**
 * Utility Class for Decimal Format
 *
 * 
 **/
public class DecimalFormatUtils
{

    /**
     * US symbols fix the decimal separator as '.', which Double.parseDouble expects; a locale
     * using ',' would break the format-then-parse round trip.
     */
    private static final DecimalFormatSymbols SYMBOLS = new DecimalFormatSymbols(Locale.US);

    /**
     * DecimalFormat is not thread-safe, so the format methods below are synchronized.
     * '#' digits are optional, so trailing zeros and a leading zero are dropped: 0.5 formats as
     * ".5" and 3.14159 as "3.14", both of which parse back.
     */
    public static final DecimalFormat TWO_DECIMAL_FORMAT = new DecimalFormat(".##", SYMBOLS);
    public static final DecimalFormat THREE_DECIMAL_FORMAT = new DecimalFormat(".###", SYMBOLS);
    public static final DecimalFormat FOUR_DECIMAL_FORMAT = new DecimalFormat(".####", SYMBOLS);

    /**
     * Function to return a Double value rounded upto 2 decimals - basic
     * behaviour.
     * @param number the value to format
     * @return the formatted value, or 0 if it cannot be parsed back
     */
    public static synchronized double twoDecimalFormat(Double number)
    {
        try
        {
            // Uses DecimalFormat's default rounding mode; output that does not parse back gives 0.
            return Double.parseDouble(TWO_DECIMAL_FORMAT.format(number));
        }
        catch (NumberFormatException nFException)
        {
            return 0;
        }
    }

    public static double[] twoDecimalFormat(double doubleArray[]) throws InputDataException
    {
        preCheck(doubleArray);
        return DoubleStream.of(doubleArray).map(value -> twoDecimalFormat(value)).toArray();
    }

    public static synchronized double threeDecimalFormat(Double number)
    {
        try
        {
            return Double.parseDouble(THREE_DECIMAL_FORMAT.format(number));
        }
        catch (NumberFormatException nFException)
        {
            return 0;
        }
    }

    public static double[] threeDecimalFormat(double doubleArray[]) throws InputDataException
    {
        preCheck(doubleArray);
        return DoubleStream.of(doubleArray).map(value -> threeDecimalFormat(value)).toArray();
    }

    public static synchronized double fourDecimalFormat(Double number)
    {
        try
        {
            return Double.parseDouble(FOUR_DECIMAL_FORMAT.format(number));
        }
        catch (NumberFormatException nFException)
        {
            // An infinite input formats as the infinity symbol, which parseDouble rejects; it is
            // mapped to Double.MAX_VALUE, with its sign, instead of 0.
            if (Double.isInfinite(number))
            {
                return number > 0 ? Double.MAX_VALUE : -Double.MAX_VALUE;
            }
            else
            {
                return 0;
            }
        }
    }

    public static double[] fourDecimalFormat(double doubleArray[]) throws InputDataException
    {
        preCheck(doubleArray);
        return DoubleStream.of(doubleArray).map(value -> fourDecimalFormat(value)).toArray();
    }

    public static double formatDouble(double value, int decimalPlaces)
    {
        // Example: 1.23456 with 2 places gives round(123.456) = 123, then 1.23. Math.round returns
        // a long, so products beyond its range saturate.
        double scale = Math.pow(10, decimalPlaces);
        return Math.round(value * scale) / scale;
    }

    private static void preCheck(double[] inputArray) throws InputDataException
    {
        // A null array is not checked here and fails with NullPointerException.
        if (inputArray.length == 0)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "Input data cannot be empty");
        }
    }

}
