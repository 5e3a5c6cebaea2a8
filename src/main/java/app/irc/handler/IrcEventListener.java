package app.irc.handler;

import app.ui.lists.ListItem;

public interface IrcEventListener
{
    void onConnected();
    void onDisconnected();
    void onMessage(ListItem e);
}
