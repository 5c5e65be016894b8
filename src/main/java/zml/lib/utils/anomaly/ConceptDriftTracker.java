package zml.lib.utils.anomaly;

/**
 * Concept drift tracker: a placeholder that CommonModuleRegistrar registers by name; it has no members yet.
 */
public class ConceptDriftTracker {
}
