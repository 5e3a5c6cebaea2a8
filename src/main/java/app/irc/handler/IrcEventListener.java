package app.irc.handler;

import app.ui.lists.SelectableList;

public interface IrcEventListener
{
    void onConnected();
    void onDisconnected();
    void onMessage(SelectableList e);
}
