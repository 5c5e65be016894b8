package zml.lib.utils.common;

/**
 * Differencing flag: a placeholder that CommonModuleRegistrar registers by name; it has no members yet.
 */
public class DifferencingFlag {
}
