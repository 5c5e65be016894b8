package zml.lib.utils.anomaly;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ParameterException;
import zml.lib.statistics.BasicStatistics;
import zml.lib.utils.common.Utils;

/**
 * Turns a score distribution into one cut-off value and flags scores above it (below it for the
 * lower standard deviation method); the cut-off is recomputed from the current statistics on every
 * call, so updates change later results.
 */
public class AnomalyThresholdEvaluator {

    /**
     * Leaves every field unset; deepCopy uses it and then assigns each field itself.
     */
    public AnomalyThresholdEvaluator()
    {
    }

    public static enum ThresholdMethod {
        MANUAL,
        CONTAMINATION,
        STDDEV,
        STDDEVLOWER
    }

    BasicStatistics statistics;
    ThresholdMethod method;
    double thresholdParameter;

    public AnomalyThresholdEvaluator(double[] data, ThresholdMethod method, double thresholdParameter) throws InputDataException, ParameterException {
        if(!Utils.hasValue(data))
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "Data cannot be null or empty!");
        }
        //Populate statitics.
        statistics = new BasicStatistics(data);
        // method must be assigned before the parameter, because setThresholdParameter switches on
        // it; a null method fails there with NullPointerException.
        this.method = method;
        setThresholdParameter(thresholdParameter);
    }

    public ThresholdMethod getMethod()
    {
        return method;
    }

    public double getThresholdParameter()
    {
        return thresholdParameter;
    }

    public double computeThresholdValue() throws ParameterException {
        switch (method) {
            case MANUAL:
                return thresholdParameter;

            case CONTAMINATION:
                // The parameter is the expected anomaly fraction, so 0.05 asks for the 95th
                // percentile.
                return statistics.getPercentile(100 * (1.0 - thresholdParameter)); //1.0 for double precision.

            case STDDEV:
                return statistics.getUpperThreshold(thresholdParameter);

            case STDDEVLOWER:
                return statistics.getLowerThreshold(thresholdParameter);

            default:
                throw new IllegalArgumentException("Unknown threshold method: " + method);
        }
    }

    private void setThresholdParameter(double thresholdParameter) throws ParameterException
    {
        switch (method) {
            case MANUAL:
                this.thresholdParameter = thresholdParameter;
                break;

            // Rejects parameters below 0 or above 1 with code 6000; only a value that passed the
            // check is stored.
            case CONTAMINATION:
                      //Throw parameter error
                this.thresholdParameter = Utils.validateParameter(thresholdParameter,  x -> x < 0 || x > 1,
                                                             6000,
                                                            "Percentile threshold must be between 0 and 1 (exclusive)");
                break;

            // Both standard deviation methods share one rule: the multiplier must be greater than
            // 0, code 6001.
            case STDDEV:
            case STDDEVLOWER:
                 //Throw parameter error
                this.thresholdParameter = Utils.validateParameter(thresholdParameter, x -> x <= 0,
                                                             6001,
                                                             "Standard deviation threshold must be greater than 0");
                break;
    
            default:
                throw new IllegalArgumentException("Unknown threshold method: " + method);
        }
    }

    public void update(double[] data) throws ParameterException, InputDataException
    {
        if(!Utils.hasValue(data))
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "Data cannot be null or empty!");
        }
        statistics.updateStatistics(data);
    }

    public void update(double data) throws ParameterException, InputDataException
    {
        // A single value goes straight to the statistics without the emptiness check used for
        // arrays.
        statistics.updateStatistics(data);
    }

    /**
     * Function to detect anomalies based on the threshold.
     * @param data The data to be tested.
     * @return A List of boolean values indicating whether or not the value at specific index is an anomaly.
     * @throws InputDataException
     * @throws ParameterException
     */
    public List<Boolean> detectAnomalies(double[] data) throws InputDataException, ParameterException {
        if(!Utils.hasValue(data))
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "Data cannot be null or empty!");
        }
        double threshold = computeThresholdValue();
        // The comparison is strict, so a score equal to the threshold is not flagged; the lower
        // standard deviation method flags scores below it. The list has one entry per input, in
        // input order.
        return Arrays.stream(data)
                .mapToObj(score -> method == ThresholdMethod.STDDEVLOWER ? score < threshold : score > threshold) // Generates a Stream<Boolean>
                .collect(Collectors.toList());  // Converts to List<Boolean>            
    }

    public AnomalyThresholdEvaluator deepCopy()
    {
        AnomalyThresholdEvaluator anomalyThresholdEvaluator = new AnomalyThresholdEvaluator();
        anomalyThresholdEvaluator.method = method;
        anomalyThresholdEvaluator.thresholdParameter = thresholdParameter;
        // method and thresholdParameter are shared directly; statistics goes through its own
        // deepCopy rather than sharing the reference.
        anomalyThresholdEvaluator.statistics = statistics.deepCopy();
        return anomalyThresholdEvaluator;
    }
}
