package app.ui.lists;

import actions.Action;

/**
 * Pairs a chat view with a string value for use as an Action.
 */
public final class ActionTarget implements Action {
    public final ChatView target;
    public final String value;

    public ActionTarget(ChatView target, String value) {
        this.target = target;
        this.value = value;
    }
}
