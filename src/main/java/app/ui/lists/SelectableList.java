package app.ui.lists;

/**
 * A selectable list adapter, passed to SelectionListener.onSelectionStarted when its selection starts.
 */
public interface SelectableList {
}
