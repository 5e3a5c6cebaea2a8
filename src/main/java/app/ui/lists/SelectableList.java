package app.ui.lists;

/**
 * A selectable list adapter, passed to IrcEventListener.onMessage when its selection starts.
 */
public interface SelectableList {
}
