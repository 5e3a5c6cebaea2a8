package app.irc.handler;

import app.ui.lists.ListItem;

public interface SelectionListener
{
    void onSelectionEnded();
    void onSelectionChanged();
    void onSelectionStarted(ListItem list);
}
