/*
 * Checks rounding of single values and arrays to two, three and four decimal places, and rounding
 * to a chosen number of places. It checks what each rounding returns for positive infinity, and
 * that an empty array is refused with code 998.
 */
package zml.lib.utils.common;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import zml.lib.exception.InputDataException;

class DecimalFormatUtilsTest
{
    @Test
    void roundsValuesAndArrays() throws Exception
    {
        assertEquals(3.14, DecimalFormatUtils.twoDecimalFormat(3.14159));
        assertEquals(3.142, DecimalFormatUtils.threeDecimalFormat(3.14159));
        assertEquals(3.1416, DecimalFormatUtils.fourDecimalFormat(3.14159));
        // 0.126 rounds up to 0.13, and −2.5 keeps its value.
        assertArrayEquals(new double[]{0.13, -2.5}, DecimalFormatUtils.twoDecimalFormat(new double[]{0.126, -2.5}));
        assertArrayEquals(new double[]{0.127, 7}, DecimalFormatUtils.threeDecimalFormat(new double[]{0.1274, 7}));
        assertArrayEquals(new double[]{0.1235}, DecimalFormatUtils.fourDecimalFormat(new double[]{0.12346}));

        // Infinity does not parse back: four decimals map it to the largest double, the others to 0.
        assertEquals(Double.MAX_VALUE, DecimalFormatUtils.fourDecimalFormat(Double.POSITIVE_INFINITY));
        assertEquals(0, DecimalFormatUtils.twoDecimalFormat(Double.POSITIVE_INFINITY));

        // The second argument is the number of decimal places.
        assertEquals(1.23, DecimalFormatUtils.formatDouble(1.23456, 2));
        assertEquals(998, assertThrows(InputDataException.class,
                () -> DecimalFormatUtils.fourDecimalFormat(new double[0])).getErrorCode());
    }
}
