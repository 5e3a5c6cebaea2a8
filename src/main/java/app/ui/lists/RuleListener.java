package app.ui.lists;

/**
 * Host of a RuleAdapter (RuleSetEditorActivity), told when a rule row changes.
 */
public interface RuleListener {
}
