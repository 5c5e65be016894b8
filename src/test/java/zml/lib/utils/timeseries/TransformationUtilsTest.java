/*
 * Tests TransformationUtils: the magnitude and angle of complex numbers, packing real arrays into
 * interleaved real and imaginary pairs and back into moduli, ordering indices by value, and
 * rounding to distinct integers, each with its error codes.
 */
package zml.lib.utils.timeseries;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.apache.commons.math3.complex.Complex;
import org.junit.jupiter.api.Test;

import zml.lib.exception.InputDataException;
import zml.lib.exception.InvalidOperationException;
import zml.lib.exception.ZMLException;

class TransformationUtilsTest
{
    @Test
    void amplitudeAndPhase() throws Exception
    {
        // A 3-4-5 triangle gives modulus 5, and i lies at angle π/2.
        assertEquals(5, TransformationUtils.amplitude(new Complex(3, 4)), 1e-12);
        assertEquals(Math.PI / 2, TransformationUtils.phase(new Complex(0, 1)), 1e-12);
        // NaN parts give 3043 for amplitude, and infinite parts give 3044 for phase.
        assertEquals(3043, assertThrows(InvalidOperationException.class,
                () -> TransformationUtils.amplitude(new Complex(Double.NaN, 0))).getErrorCode());
        assertEquals(3044, assertThrows(InvalidOperationException.class,
                () -> TransformationUtils.phase(new Complex(Double.POSITIVE_INFINITY, 0))).getErrorCode());
    }

    @Test
    void rectangularAndNormalForms() throws Exception
    {
        // Each real value becomes a pair with a zero imaginary part.
        assertArrayEquals(new double[]{3, 0, -4, 0}, TransformationUtils.rectangularForm(new double[]{3, -4}));
        // Each real-imaginary pair becomes its modulus, so (3, 4) gives 5 and (2, 0) gives 2; an
        // odd length cannot be paired and gives 3045.
        assertArrayEquals(new double[]{5, 2}, TransformationUtils.normalForm(new double[]{3, 4, 2, 0}), 1e-12);
        assertEquals(999, assertThrows(InputDataException.class,
                () -> TransformationUtils.rectangularForm(new double[0])).getErrorCode());
        assertEquals(3045, assertThrows(InvalidOperationException.class,
                () -> TransformationUtils.normalForm(new double[]{1, 2, 3})).getErrorCode());
    }

    @Test
    void sortedIndicesAndDistinctIntegers() throws Exception
    {
        // Indices come in order of descending value: 3 at index 1, then 2 at index 2, then 1 at
        // index 0; equal values put the later index first.
        assertArrayEquals(new int[]{1, 2, 0}, TransformationUtils.getIndicesOfSortedArray(new double[]{1, 3, 2}));
        assertArrayEquals(new int[]{1, 0}, TransformationUtils.getIndicesOfSortedArray(new double[]{5, 5}));
        assertThrows(InputDataException.class, () -> TransformationUtils.getIndicesOfSortedArray(null));

        // 1.4, 1.6 and 2.2 round to 1, 2 and 2, and the duplicate is dropped.
        assertArrayEquals(new int[]{1, 2}, TransformationUtils.roundOffToDistinctIntegers(List.of(1.4, 1.6, 2.2)));
        assertEquals(3046, assertThrows(ZMLException.class,
                () -> TransformationUtils.roundOffToDistinctIntegers(List.of())).getErrorCode());
    }
}
