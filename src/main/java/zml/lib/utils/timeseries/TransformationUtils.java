/*
 * Helpers for moving between real series and interleaved complex arrays, for measuring single
 * complex coefficients, and for ranking or rounding values. rectangularForm turns each real value
 * into a (value, 0) pair, and normalForm collapses each pair back to its modulus, so a round trip
 * returns absolute values. amplitude and phase give the polar parts of one Complex. Failures are
 * raised as InputDataException, InvalidOperationException or ZMLException, with the numeric codes
 * 3043 to 3046 used here.
 */
package zml.lib.utils.timeseries;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.math3.analysis.function.Atan2;
import org.apache.commons.math3.complex.Complex;

import zml.lib.exception.InputDataException;
import zml.lib.exception.InvalidOperationException;
import zml.lib.exception.ZMLException;
import zml.lib.utils.common.Utils;

public class TransformationUtils {

    /**
     * This is the modulus √(re² + im²); 3 + 4i gives 5. A NaN or infinite coefficient throws code
     * 3043 instead of returning a non-finite value.
     */
    public static double amplitude(Complex complexCoefficient) throws InvalidOperationException {
        if (complexCoefficient.isInfinite() || complexCoefficient.isNaN()) {
            throw new InvalidOperationException(3043, "Amplitude approaching infinity ! ");
        } else {
            return Math.sqrt(Math.pow(complexCoefficient.getReal(), 2) + Math.pow(complexCoefficient.getImaginary(), 2));
        }
    }

    public static double phase(Complex complexCoefficient) throws InvalidOperationException {
        if (complexCoefficient.isInfinite() || complexCoefficient.isNaN()) {
            throw new InvalidOperationException(3044, "Phase approaching infinity !");
        } else {
            // The angle is atan2(im, re) in radians within [-π, π]; 0 + 1i gives π/2.
            return new Atan2().value(complexCoefficient.getImaginary(), complexCoefficient.getReal());
        }
    }

    public static double[] rectangularForm(double[] timeseries) throws InputDataException {
        if ((timeseries == null) || (timeseries.length == 0)) {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "Given timeseries has no instants recorded ! ");
        }
        int seriesLength = timeseries.length;
        // Even slots hold the values and odd slots stay 0 as imaginary parts, so [1,2] becomes
        // [1,0,2,0].
        double[] complexTimeseries = new double[seriesLength * 2];
        for (int index = 0; index < seriesLength; index++) {
            complexTimeseries[index * 2] = timeseries[index];
        }
        return complexTimeseries;
    }

    public static double[] normalForm(double[] rectangularForm) throws InvalidOperationException {
        int rectangularFormLength = rectangularForm.length;
        // An odd length cannot be split into (real, imaginary) pairs, so it throws code 3045.
        if (rectangularFormLength % 2 != 0) {
            throw new InvalidOperationException(3045, "Inappropriate frequency domain !");
        }
        int seriesLength = rectangularFormLength / 2;
        double[] numericSeries = new double[seriesLength];
        for (int index = 0; index < seriesLength; index++) {
            // Each pair becomes its modulus, so [3,4,0,-2] gives [5,2].
            numericSeries[index] = Math.sqrt(Math.pow(rectangularForm[index * 2], 2)
                    + Math.pow(rectangularForm[(index * 2) + 1], 2));
        }
        return numericSeries;
    }

    public static int[] getIndicesOfSortedArray(double[] array) throws InputDataException {
        if ((array == null) || (array.length == 0)) {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "Given array has no elements to sort ! ");
        }
        int length = array.length;
        // A stable ascending sort followed by a reverse gives descending order, with ties listed
        // higher index first. [0.2,0.9,0.5,0.9] sorts to 0,2,1,3 and reverses to [3,1,2,0].
        List<Integer> sortedIndices = IntStream.range(0, length).boxed()
                .sorted((i, j) -> Double.compare(array[i], array[j]))
                .collect(Collectors.toList());
        Collections.reverse(sortedIndices);
        return sortedIndices.stream().mapToInt(Integer::intValue).toArray();
    }

    public static int[] roundOffToDistinctIntegers(List<Double> doubleList) throws ZMLException {
        if (!Utils.hasValue(doubleList)) {
            throw new ZMLException(3046, "List does not contain any values to round off !");
        }

        // Math.round rounds halves up, and distinct keeps the first occurrence in list order.
        // [1.4,0.6,2.5,1.2] rounds to 1,1,3,1 and returns [1,3].
        return doubleList.stream()
                .mapToInt(doubleValue -> (int) Math.round(doubleValue))
                .distinct()
                .toArray();
    }
}
