/*
 * Holds one input record: an optional id and an untyped list of feature values, both fixed at
 * construction.
 */
package zml.lib.utils.input;

import java.util.List;

public class InputData {
    private final String id;
    private final List<Object> features;

    public InputData(String id, List<Object> features) {
        this.id = id;
        this.features = features;
    }

    /**
     * Leaves the id null, so getId returns null for records built this way.
     */
    public InputData(List<Object> features) {
        this.id = null;
        this.features = features;
    }

    public String getId() {
        return id;
    }

    public List<Object> getFeatures() {
        return features;
    }
}
