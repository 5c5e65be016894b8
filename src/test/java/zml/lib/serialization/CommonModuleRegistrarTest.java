/*
 * Checks that objects of the library's registered classes come back intact after a Kryo write and
 * read, including an array of them, a Pair holding an array, and an enum constant. It also checks
 * that an unregistered class is refused. Every round trip shares one Kryo, which has the registrar
 * applied once up front.
 */
package zml.lib.serialization;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.esotericsoftware.kryo.kryo5.Kryo;
import com.esotericsoftware.kryo.kryo5.io.Input;
import com.esotericsoftware.kryo.kryo5.io.Output;

import org.junit.jupiter.api.Test;

import zml.lib.statistics.BasicStatistics;
import zml.lib.statistics.SimpleMovingAverage;
import zml.lib.tuples.Pair;
import zml.lib.utils.anomaly.AnomalyThresholdEvaluator;
import zml.lib.utils.input.FeatureType;

class CommonModuleRegistrarTest
{
    /**
     * Writes the object with its class into a growable buffer and reads a new object graph from a
     * copy of the bytes.
     */
    private static Object roundTrip(Kryo kryo, Object object)
    {
        Output output = new Output(1024, -1);
        kryo.writeClassAndObject(output, object);
        return kryo.readClassAndObject(new Input(output.toBytes()));
    }

    @Test
    void registeredObjectsSurviveARoundTripAndOthersAreRefused() throws Exception
    {
        Kryo kryo = new Kryo();
        new CommonModuleRegistrar().registerClasses(kryo);

        BasicStatistics statistics = new BasicStatistics(new double[]{2, 4, 4, 4, 5, 5, 7, 9});
        BasicStatistics statisticsCopy = (BasicStatistics) roundTrip(kryo, statistics);
        assertEquals(statistics.getMean(), statisticsCopy.getMean());
        assertEquals(statistics.getVariance(), statisticsCopy.getVariance());
        // The median of the eight values is 4.5, the midpoint of 4 and 5. This shows the held
        // percentile values came through the round trip, not just the mean and variance.
        assertEquals(4.5, statisticsCopy.getPercentile(50));

        AnomalyThresholdEvaluator evaluator = new AnomalyThresholdEvaluator(new double[]{2, 4, 4, 4, 5, 5, 7, 9},
                AnomalyThresholdEvaluator.ThresholdMethod.STDDEV, 2);
        AnomalyThresholdEvaluator evaluatorCopy = (AnomalyThresholdEvaluator) roundTrip(kryo, evaluator);
        // The copy's threshold is 5 + 2·sqrt(32/7), about 9.28, so 5 is normal and 30 is flagged.
        assertEquals(List.of(false, true), evaluatorCopy.detectAnomalies(new double[]{5, 30}));

        SimpleMovingAverage[] averages = {new SimpleMovingAverage(3), new SimpleMovingAverage(8)};
        SimpleMovingAverage[] averagesCopy = (SimpleMovingAverage[]) roundTrip(kryo, averages);
        // The second average was made from 8, so its mean is 8.
        assertEquals(8, averagesCopy[1].getMean());

        @SuppressWarnings("unchecked")
        Pair<String, double[]> pairCopy = (Pair<String, double[]>) roundTrip(kryo, new Pair<>("load", new double[]{1.5, 2.5}));
        assertEquals("load", pairCopy.getValue0());
        assertArrayEquals(new double[]{1.5, 2.5}, pairCopy.getValue1());

        // Enum constants are compared by equals, which for enums is identity, so the read must
        // return the very same constant.
        assertEquals(FeatureType.VECTOR, roundTrip(kryo, FeatureType.VECTOR));

        // Kryo refuses at the write step, because requiring registration is its default.
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class, () -> roundTrip(kryo, new StringBuilder("x")));
        assertTrue(refused.getMessage().contains("Class is not registered"));
    }
}
