/*
 * Callbacks a selectable list fires as its line selection starts, changes and ends.
 */
package app.irc.handler;

import app.ui.lists.SelectableList;

public interface SelectionListener
{
    void onSelectionEnded();
    void onSelectionChanged();
    void onSelectionStarted(SelectableList list);
}
