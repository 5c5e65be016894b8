package zml.lib.utils.common;

/**
 * Pre-processor: a placeholder that CommonModuleRegistrar registers by name; it has no members yet.
 */
public class PreProcessor {
}
