/*
 * Tests the entropy measures of EntropyUtils on fixed series, pinning both their values and the
 * error codes of the checks each one runs on its input. Each test builds its own inputs except
 * SERIES, which several assertions share, so it must stay unchanged.
 */
package zml.lib.utils.timeseries;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.apache.commons.math3.linear.MatrixUtils;
import org.junit.jupiter.api.Test;

import zml.lib.exception.InputDataException;
import zml.lib.exception.InvalidOperationException;
import zml.lib.exception.ParameterException;
import zml.lib.exception.ZMLException;

class EntropyUtilsTest
{
    /**
     * Sixteen values shared by the entropy tests; the expected constants below hold for exactly
     * these values, so editing them breaks those assertions.
     */
    private static final double[] SERIES = {3, 5, 4, 6, 8, 7, 9, 11, 10, 12, 4, 6, 2, 9, 8, 3};

    @Test
    void entropyAndSeasonBiasedEntropy() throws Exception
    {
        // Five equal values each weigh 1/5, and five terms of (1/5) ln(1/5) sum to -ln 5, so the
        // expected result is negative.
        assertEquals(-Math.log(5), EntropyUtils.entropy(new double[]{2, 2, 2, 2, 2}), 1e-12);
        double[] series = SERIES.clone();
        assertEquals(-2.6702, EntropyUtils.entropy(series), 1e-4);
        // The call works on a clone that is then compared with SERIES, which shows entropy leaves
        // its argument unchanged.
        assertArrayEquals(SERIES, series);

        // Every season of six equal values has entropy -ln 6, and five equal seasons give -ln 5.
        double[] flat = new double[30];
        Arrays.fill(flat, 4);
        assertEquals(-Math.log(5), EntropyUtils.seasonBiasedEntropy(flat, 6), 1e-12);
        double[] varied = new double[30];
        for (int index = 0; index < 30; index++)
            varied[index] = 1 + index % 7 + index * 0.3;
        assertTrue(Double.isFinite(EntropyUtils.seasonBiasedEntropy(varied, 6)));
    }

    @Test
    void sampleAndApproximateEntropy() throws Exception
    {
        assertEquals(-0.32593, EntropyUtils.sampleEntropy(SERIES, 2, 3, 0.2), 1e-5);
        assertEquals(0.70650, EntropyUtils.approximateEntropy(SERIES, 2, 3, 0.2), 1e-5);

        // Equal second and third arguments give 3035, and a second argument larger than the third
        // gives 3036; sampleEntropy is only checked against the base ZMLException, while
        // approximateEntropy must throw ParameterException.
        assertEquals(3035, assertThrows(ZMLException.class, () -> EntropyUtils.sampleEntropy(SERIES, 2, 2, 0.2)).getErrorCode());
        assertEquals(3036, assertThrows(ZMLException.class, () -> EntropyUtils.sampleEntropy(SERIES, 3, 2, 0.2)).getErrorCode());
        assertEquals(3035, assertThrows(ParameterException.class, () -> EntropyUtils.approximateEntropy(SERIES, 2, 2, 0.2)).getErrorCode());
        assertEquals(3036, assertThrows(ParameterException.class, () -> EntropyUtils.approximateEntropy(SERIES, 3, 2, 0.2)).getErrorCode());
    }

    @Test
    void fourierEntropyOfTheSpectrum() throws Exception
    {
        double[] oneTone = new double[16];
        double[] twoTones = new double[16];
        for (int instant = 0; instant < 16; instant++)
        {
            oneTone[instant] = Math.sin(2 * Math.PI * 2 * instant / 16);
            twoTones[instant] = Math.sin(2 * Math.PI * instant / 16) + Math.sin(2 * Math.PI * 3 * instant / 16);
        }
        // A single frequency puts all spectral weight in one bin, giving 0; two sines of equal
        // amplitude split it evenly, giving ln 2, so unlike entropy this result is positive.
        assertEquals(0, EntropyUtils.fourierEntropy(oneTone), 1e-9);
        assertEquals(Math.log(2), EntropyUtils.fourierEntropy(twoTones), 1e-9);

        // Four values are rejected as too short with 998, while five values pass the length check
        // and then fail on the NaN with 3043.
        assertEquals(998, assertThrows(InputDataException.class,
                () -> EntropyUtils.fourierEntropy(new double[]{1, 2, 3, 4})).getErrorCode());
        assertEquals(3043, assertThrows(InvalidOperationException.class,
                () -> EntropyUtils.fourierEntropy(new double[]{1, 2, Double.NaN, 4, 5})).getErrorCode());
    }

    @Test
    void effortToCompressIsRankOverRows() throws Exception
    {
        // The three rows are multiples of one vector, so rank 1 over three rows gives 1/3.
        assertEquals(1.0 / 3, EntropyUtils.effortToCompress(MatrixUtils.createRealMatrix(new double[][]{{1, 2}, {2, 4}, {3, 6}})), 1e-12);
        assertEquals(999, assertThrows(InputDataException.class, () -> EntropyUtils.effortToCompress(null)).getErrorCode());
        // A square matrix is rejected with 999, just as null is.
        assertEquals(999, assertThrows(InputDataException.class,
                () -> EntropyUtils.effortToCompress(MatrixUtils.createRealMatrix(new double[][]{{1, 2}, {3, 4}}))).getErrorCode());
    }
}
