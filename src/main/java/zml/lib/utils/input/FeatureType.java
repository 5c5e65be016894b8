/*
 * Enumerates three feature kinds: single-valued categorical, multi-valued categorical and vector.
 */
package zml.lib.utils.input;

public enum FeatureType {
    SINGLE_VALUED_CATEGORICAL,
    MULTI_VALUED_CATEGORICAL,
    VECTOR
}
