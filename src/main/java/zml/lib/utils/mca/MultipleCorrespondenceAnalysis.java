package zml.lib.utils.mca;

/**
 * Multiple correspondence analysis: a placeholder that CommonModuleRegistrar registers by name; it has no members yet.
 */
public class MultipleCorrespondenceAnalysis {
}
