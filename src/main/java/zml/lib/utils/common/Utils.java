/*
 * Static helpers with no per-call state. The hasValue overloads report presence and back the
 * validate and require methods, which throw InputDataException or ParameterException and otherwise
 * return quietly or hand back their argument. The parsing helpers split delimited strings into int
 * arrays, double arrays, matrices and lists, and convertFileToList applies the same parsing line
 * by line to a file. The other helpers cover Base64, joining, random identifiers built from
 * SecureRandom plus the clock, and writing a string to a file. The only shared objects are the
 * logger and the random generator.
 */
package zml.lib.utils.common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.SecureRandom;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ParameterException;

public class Utils
{

    /**
     * Both predicates test strictly greater than zero, so 0 and 0.0 fail them, and a null argument
     * throws NullPointerException when it is unboxed.
     */
    public static final Predicate<Integer> NON_NEGATIVE_INTEGER = val -> val > 0;
    public static final Predicate<Double> NON_NEGATIVE_DOUBLE = val -> val > 0;
    /**
     * Pattern gives day/month/year with a 24-hour clock.
     */
    static final DateTimeFormatter DATEFORMATTER = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    /**
     * A whitespace-only string such as " " counts as having a value, because only length is
     * checked.
     */
    public static boolean hasValue(String stringValue)
    {
        return (stringValue != null && !stringValue.isEmpty());
    }

    public static <V> boolean hasValue(Collection<V> collection)
    {
        return (collection != null && !collection.isEmpty());
    }

    /**
     * Only null and length zero count as empty; elements are not inspected, so an array holding
     * only nulls still has a value.
     */
    public static <V> boolean hasValue(V[] array)
    {
        return (array != null && array.length > 0);
    }

    public static boolean hasValue(long[] array)
    {
        return (array != null && array.length > 0);
    }

    public static boolean hasValue(double[] array)
    {
        return (array != null && array.length > 0);
    }
    /**
     * Utility to convert throws String array to comma separated String.
     *
     * @param labels
     * @return
     */
    public static String asString(String[] labels)
    {
        // A null array throws NullPointerException, an empty array gives "", and a null element is
        // joined as "null".
        return Arrays.stream(labels).collect(Collectors.joining(","));
    }

    public static int[] asIntArray(String params)
    {
        return asIntArray(params, ",");
    }

    public static int[] asIntArray(String params, String delimiter)
    {
        // The delimiter is a regular expression and each piece is trimmed before parsing, so "1,
        // 2,3" gives [1,2,3]. Trailing empty pieces are dropped by split, and an empty or
        // non-numeric piece throws NumberFormatException.
        return Arrays.stream(params.split(delimiter)).map(String::trim).mapToInt(Integer::parseInt).toArray();
    }

    public static double[] asDoubleArray(String params)
    {
        return asDoubleArray(params, ",");
    }

    public static double[] asDoubleArray(String params, String delimiter)
    {
        // Same splitting and trimming as asIntArray; "0.5, 2" gives [0.5, 2.0].
        return Arrays.stream(params.split(delimiter)).map(String::trim).mapToDouble(Double::parseDouble).toArray();
    }

    public static double[][] asDoubleMatrix(List<String> listParams) 
    {
        return asDoubleMatrix(listParams, ",");
    }

    public static double[][] asDoubleMatrix(List<String> listParams, String delimiter) 
    {
        // Each list entry becomes one row, in list order, and rows may differ in length.
        return listParams.stream().map(line -> asDoubleArray(line, delimiter)).toArray(double[][]::new);
    }

    public static List<Double> asDoubleList(List<String> listData)
    {
        // A null entry throws NullPointerException at trim, and a non-numeric one throws
        // NumberFormatException.
        return listData.stream().map(String::trim).mapToDouble(Double::valueOf).boxed().collect(Collectors.toList());
    }

    public static List<List<Double>> asDoubleList(double[][] data)
    {
        // Boxes each row into its own list, keeping row and column order.
        return Arrays.stream(data).map(row -> Arrays.stream(row).boxed().collect(Collectors.toList())).collect(Collectors.toList());
    }


    public static String getRandom()
    {
        try
        {
            // The 1 ms pause moves the timestamp suffix forward between consecutive calls; an
            // interruption is logged, the thread's interrupt status is restored and generation
            // continues.
            Thread.sleep(1l);
        }
        catch (InterruptedException e)
        {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            Thread.currentThread().interrupt();
        }

        // The random part lies in 0 to 9999999 and is printed without padding, so random 123 with
        // millis T gives "123" followed by the digits of T.
        return RANDOM.nextInt(BOUND) + "" + System.currentTimeMillis();
    }

    public static <V> List<V> removeDuplicate(List<V> listData)
    {
        // distinct uses equals and keeps the first occurrence of each value in its original
        // position.
        return listData.stream().distinct().collect(Collectors.toList());
    }

    public static String[] asStringArray(List<Double> doubleList) 
    {
        return doubleList.stream()
                         .map(String::valueOf)
                         .toArray(String[]::new);
    }


    public static String[] listToArray(List<String> list)
    {
        return list.toArray(new String[list.size()]);
    }

    public static double[] doubleListToArray(List<Double> list)
    {
        // A null element throws NullPointerException when unboxed.
        return list.stream().mapToDouble(d -> d).toArray();
    }

    public static String getHashCaseString(String... values)
    {
        // ("a","b") gives "a#b"; no arguments gives "".
        return String.join("#", values);
    }
    public static String getEncodedByteString(byte[] serializedOject)
    {
        return Base64.getEncoder().encodeToString(serializedOject);
    }

    public static byte[] getDecodedByteArray(String encodeedByteString)
    {
        // Standard Base64 alphabet; malformed input throws IllegalArgumentException.
        return Base64.getDecoder().decode(encodeedByteString);
    }

    public static List<String> CSVToList(String list)
    {
        // The returned list has a fixed size, so add and remove throw; pieces are not trimmed and
        // trailing empty pieces are dropped.
        return Arrays.asList(list.split(","));
    }

	public static boolean isWindows()
	{
		String osName = System.getProperty("os.name").toLowerCase();
		if(osName.startsWith("windows"))
		{
			return true;
		}
		return false;
	}

    public static <T> List<T> convertFileToList(String queryFilePath, Class<T> type, String delimiter) throws InputDataException
    {
    	List<T> list = null;
		// Every exception in this block, including the ParameterException for a null delimiter, a
		// NumberFormatException from bad content and the unknown-type InputDataException, is
		// rethrown as INPUT_DATA_INVALID with the "not present" message, so callers cannot tell a
		// missing file from bad content.
		try (BufferedReader reader = new BufferedReader(new FileReader(queryFilePath))) {
			list = new ArrayList<>();
			String line;
			while ((line = reader.readLine()) != null) 
			{
                // The type is matched by exact class, so any type other than the four listed
                // reaches the final branch.
                if(type.equals(String[].class))
                {
                    if(delimiter != null)
                    {
                        String[] words = line.split(delimiter);
                        list.add((T) words);
                    }
                    else
                    {
                        throw new ParameterException(1000,"delimiter is null");
                    }
                }
                else if(type.equals(String.class))
                {
                    list.add((T) line);
                }
                else if(type.equals(Double.class))
                {
                    list.add((T) Double.valueOf(line));
                }
                else if(type.equals(double[].class))
                {
                    // The given delimiter is turned into commas for parseDoubles; without one,
                    // the line is split on commas.
                    list.add((T) parseDoubles(delimiter == null ? line : String.join(",", line.split(delimiter))));
                }
                else
                {
                    throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,"Invalid Type requested in Utils::convertFileToList()");
                }
			}
		} catch (Exception e) {
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, queryFilePath + " not present");
		}
		return list;
	}

    /**
     * "1.5, 2" gives [1.5, 2.0]; an empty piece, as from "1,,2", throws NumberFormatException.
     */
    public static double[] parseDoubles(String line)
    {
        // Always splits on commas; convertFileToList turns its delimiter into commas first.
        return Arrays.stream(line.split(","))
                .map(String::trim)
                .mapToDouble(Double::parseDouble)
                .toArray();
    }

    public static <T> void validateCollection(Collection<T>  collectionData, String collectionName) throws InputDataException
    {
        if(!Utils.hasValue(collectionData))
        {
           throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, collectionName + " cannot be empty or null");
        }
    }

    public static void validateArray(long[] array, String arrayName) throws InputDataException
    {
        if(!Utils.hasValue(array))
            {
               throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, arrayName + " cannot be empty or null");
            }
    }

    public static <T> void validateArray(T[] array, String arrayName) throws InputDataException 
    {
        if(!Utils.hasValue(array))
            {
                throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, arrayName + " cannot be empty or null");
            }
    }

    /**
     * The argument is returned unchanged so a call can sit inline in an assignment.
     */
    public static <T> T requireNonNullParameter(T parameter, int errorCode, String parameterName) throws ParameterException 
    {
        if(parameter == null)
        {
            throw new ParameterException(errorCode, parameterName + " can't be null");
        }
        return parameter;
    }

    public static <T> T requireNonNullInput(T input, String message) throws InputDataException 
    {
            if(input == null)
                {
                    throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,  message + " can't be null");
                }
        return input;
    }

    /**
     * The predicate describes the invalid state: when it returns true the method throws. For
     * example, AnomalyThresholdEvaluator passes x -> x <= 0 for the standard deviation methods, so
     * 0 throws code 6001 while 2.5 is returned as is.
     */
    public static <T> T validateParameter(T parameter, java.util.function.Predicate<T> invalidState, int errorCode, String message) throws ParameterException 
    {
        if(invalidState.test(parameter))
        {
                throw new ParameterException(errorCode, message);
        }
        return parameter;
    }

    public static void writeToFile(String content, String file) 
    {
        try 
        {
            // FileWriter replaces any existing file content using the platform default charset,
            // and the writer is closed even when write fails.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(file))) 
            {
                writer.write(content);
            }
        } 
        catch (IOException e) 
        {
            // Handle exceptions (e.g., file not found, permissions issues)
            throw new RuntimeException(e);
        }
    }

    /**
     * Used only by getRandom to record an interrupted sleep.
     */
    private static final Logger LOGGER = Logger.getLogger(
            Utils.class.getName());

    /**
     * Exclusive upper bound for nextInt in getRandom.
     */
    private static final int BOUND = 10000000;

    private static final SecureRandom RANDOM = new SecureRandom();
}
