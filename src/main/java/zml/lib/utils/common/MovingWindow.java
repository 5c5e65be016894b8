package zml.lib.utils.common;

/**
 * Moving window: a placeholder that CommonModuleRegistrar registers by name; it has no members yet.
 */
public class MovingWindow {
}
