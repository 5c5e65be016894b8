/*
 * Checks Utils in three areas: parsing separated text into numeric arrays, lists and matrices, and
 * joining, splitting, de-duplicating and Base64 round trips. It checks writing a file and reading
 * it back as strings, split strings, numeric rows or single doubles. It also checks the
 * validators' error codes and messages. A temporary folder holds the file, which each write
 * replaces before the next read.
 */
package zml.lib.utils.common;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ParameterException;

class UtilsTest
{
    @Test
    void parsesAndFormatsText()
    {
        // Without a separator the split is on commas, and spaces around each number are ignored.
        assertArrayEquals(new int[]{1, 2, 3}, Utils.asIntArray("1, 2,3"));
        // The separator is a regular expression, so a literal pipe must be escaped.
        assertArrayEquals(new int[]{4, 5}, Utils.asIntArray("4|5", "\\|"));
        assertArrayEquals(new double[]{1.5, 2}, Utils.asDoubleArray("1.5 , 2"));
        assertArrayEquals(new double[][]{{1, 2}, {3, 4}}, Utils.asDoubleMatrix(List.of("1,2", "3,4")));
        assertEquals(List.of(1.5, 2.0), Utils.asDoubleList(List.of(" 1.5", "2")));
        assertEquals(List.of(List.of(1.0), List.of(2.0, 3.0)), Utils.asDoubleList(new double[][]{{1}, {2, 3}}));
        // An empty field between two commas is a NumberFormatException, not an InputDataException.
        assertThrows(NumberFormatException.class, () -> Utils.asIntArray("1,,2"));

        assertEquals("a,b", Utils.asString(new String[]{"a", "b"}));
        // Unlike the numeric parsers, splitting into strings keeps the space before "b".
        assertEquals(List.of("a", " b"), Utils.CSVToList("a, b"));
        // The first occurrence of each value is kept, in its first order.
        assertEquals(List.of(3, 1, 2), Utils.removeDuplicate(List.of(3, 1, 3, 2, 1)));

        String encoded = Utils.getEncodedByteString("hi".getBytes());
        assertEquals("aGk=", encoded);
        // Encoding the two bytes gives four padded characters, which decode back to the same
        // bytes.
        assertArrayEquals("hi".getBytes(), Utils.getDecodedByteArray(encoded));
    }

    @Test
    void writesFilesAndReadsThemBackAsLists(@TempDir Path folder) throws Exception
    {
        String file = folder.resolve("lines.txt").toString();
        Utils.writeToFile("1.5,2\n3;4\n", file);
        // String.class returns each line whole and ignores the separator, while String[].class
        // splits each line by the given separator.
        assertEquals(List.of("1.5,2", "3;4"), Utils.convertFileToList(file, String.class, null));
        List<String[]> words = Utils.convertFileToList(file, String[].class, ";");
        assertArrayEquals(new String[]{"3", "4"}, words.get(1));

        // Each write replaces the previous contents, so the second row is now −3,4.
        Utils.writeToFile("1.5, 2\n-3,4\n", file);
        List<double[]> rows = Utils.convertFileToList(file, double[].class, null);
        assertArrayEquals(new double[]{-3, 4}, rows.get(1));
        Utils.writeToFile("1.5\t2\n", file);
        // A tab separator must be passed explicitly for tab-separated rows.
        assertArrayEquals(new double[]{1.5, 2}, Utils.convertFileToList(file, double[].class, "\t").get(0));

        Utils.writeToFile("1.5\n-2\n", file);
        // Double.class reads one number per line.
        assertEquals(List.of(1.5, -2.0), Utils.convertFileToList(file, Double.class, null));

        // Integer.class is not a supported element type and, like a missing file, gives 999.
        assertEquals(999, assertThrows(InputDataException.class,
                () -> Utils.convertFileToList(file, Integer.class, null)).getErrorCode());
        assertEquals(999, assertThrows(InputDataException.class,
                () -> Utils.convertFileToList(folder.resolve("missing.txt").toString(), String.class, null)).getErrorCode());
    }

    @Test
    void validators() throws Exception
    {
        Utils.validateCollection(List.of(1), "values");
        InputDataException emptyCollection = assertThrows(InputDataException.class,
                () -> Utils.validateCollection(new ArrayList<Integer>(), "values"));
        assertEquals(998, emptyCollection.getErrorCode());
        // The message is the category prefix, the given name, then "cannot be empty or null".
        assertEquals("INPUT_DATA_INSUFFICIENT : values cannot be empty or null", emptyCollection.getMessage());
        assertThrows(InputDataException.class, () -> Utils.validateArray((long[]) null, "stamps"));
        assertThrows(InputDataException.class, () -> Utils.validateArray(new String[0], "names"));

        // A non-null value is returned unchanged. A null one gives the caller's own code with the
        // message "<name> can't be null".
        assertEquals("k", Utils.requireNonNullParameter("k", 42, "key"));
        ParameterException missing = assertThrows(ParameterException.class, () -> Utils.requireNonNullParameter(null, 42, "key"));
        assertEquals(42, missing.getErrorCode());
        assertEquals("key can't be null", missing.getMessage());
        assertEquals(999, assertThrows(InputDataException.class, () -> Utils.requireNonNullInput(null, "row")).getErrorCode());

        // The predicate describes the invalid case: when it is false the value is returned, and
        // when it is true a ParameterException is raised with the code given.
        assertEquals(5, Utils.validateParameter(5, value -> value < 0, 7, "negative"));
        assertEquals(7, assertThrows(ParameterException.class,
                () -> Utils.validateParameter(-1, value -> value < 0, 7, "negative")).getErrorCode());
    }
}
