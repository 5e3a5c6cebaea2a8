package app.listener;

import app.irc2.IrcConnection;

/**
 * Receives every non-blank line read from the server.
 */
public interface MessageListener {
    /**
     * Called once per line, with the connection that the line arrived on.
     */
    void handleLine(String line, IrcConnection connection);
}
