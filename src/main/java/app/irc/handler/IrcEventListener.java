package app.irc.handler;

import app.ui.lists.MessageEvent;

public interface IrcEventListener
{
    void onConnected();
    void onDisconnected();
    void onMessage(MessageEvent e);
}
