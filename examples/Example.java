/*
 * Walks through the library on small fixed data and prints each result. It computes descriptive
 * statistics and a two-standard-deviation threshold for one set of values, refines a series built
 * from "time,value" rows, and scores fitted values plus forecasts against actuals. It ends by
 * writing the statistics object through Kryo and reading it back. The steps are independent except
 * the last, which reuses the BasicStatistics built first and needs the library's registrations
 * applied to Kryo before anything is written.
 */
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.esotericsoftware.kryo.kryo5.Kryo;
import com.esotericsoftware.kryo.kryo5.io.Input;
import com.esotericsoftware.kryo.kryo5.io.Output;

import zml.lib.serialization.CommonModuleRegistrar;
import zml.lib.statistics.BasicStatistics;
import zml.lib.utils.anomaly.AnomalyThresholdEvaluator;
import zml.lib.utils.timeseries.PerformanceIndicators;
import zml.lib.utils.timeseries.RefineTimeSeries;

/**
 * A short tour of the library, run with Java's single-file launcher (see README.md).
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        double[] values = {2, 4, 4, 4, 5, 5, 7, 9};

        // Descriptive statistics and an anomaly threshold.
        BasicStatistics statistics = new BasicStatistics(values);
        // The values have mean 5 and squared deviations summing to 32, so the sample variance is
        // 32/7 (about 4.571) and the median is 4.5, halfway between 4 and 5. The upper threshold
        // is 5 + 2·sqrt(32/7), about 9.28.
        System.out.println("mean " + statistics.getMean() + ", variance " + statistics.getVariance()
                + ", median " + statistics.getPercentile(50) + ", upper threshold (2 sd) " + statistics.getUpperThreshold(2));
        AnomalyThresholdEvaluator evaluator = new AnomalyThresholdEvaluator(values, AnomalyThresholdEvaluator.ThresholdMethod.STDDEV, 2);
        // The STDDEV threshold matches the upper threshold above, about 9.28, so 5 is not flagged
        // and 30 is, printing [false, true].
        System.out.println("threshold " + evaluator.computeThresholdValue() + ", anomalies in [5, 30]: "
                + evaluator.detectAnomalies(new double[]{5, 30}));

        // A time series on a 60 s grid with a gap, two close stamps and an outlier.
        List<String> rows = Arrays.asList("0,10", "60,11", "120,12", "240,14", "300,15", "320,15.5",
                "360,16", "420,90", "480,18", "540,19", "600,20");
        // The list from Arrays.asList cannot grow or shrink, so the rows are first copied into a
        // resizable ArrayList.
        RefineTimeSeries refined = new RefineTimeSeries(new ArrayList<>(rows));
        System.out.println("refined times " + Arrays.toString(refined.getTime()));
        System.out.println("refined series " + Arrays.toString(refined.getSeries()));

        // Performance of a forecast: eight fitted values and three forecasts.
        double[] actuals = {10, 12, 13, 12, 15, 16, 15, 18};
        // The first eight estimates line up with the eight actuals, and the last three are
        // forecasts past them.
        double[] estimate = {10.5, 11.5, 12.8, 12.6, 14.6, 15.7, 15.6, 17.5, 18.4, 19.1, 19.9};
        PerformanceIndicators indicators = new PerformanceIndicators(actuals, estimate, 2);
        // The prediction margins are looked up by the confidence level written as text, "95.0".
        System.out.println("RMSE " + indicators.getRMSE() + ", MAPD " + indicators.getMAPD() + ", quality "
                + indicators.getForecastQuality() + ", 95% prediction margins "
                + Arrays.toString(indicators.getPredictionMargins().get("95.0")));

        // Kryo round trip with the library's registrations.
        Kryo kryo = new Kryo();
        // Kryo 5 refuses unregistered classes by default, so the registrations must be in place
        // before the first write.
        new CommonModuleRegistrar().registerClasses(kryo);
        // Starts with a 1024-byte buffer, and a maximum of -1 lets it grow without limit.
        Output output = new Output(1024, -1);
        kryo.writeClassAndObject(output, statistics);
        // writeClassAndObject records the class with the data, so readClassAndObject can rebuild
        // the object without being told its type; toBytes hands over only the bytes written.
        BasicStatistics copy = (BasicStatistics) kryo.readClassAndObject(new Input(output.toBytes()));
        System.out.println("after Kryo: mean " + copy.getMean() + ", variance " + copy.getVariance()
                + ", median " + copy.getPercentile(50));
    }
}
