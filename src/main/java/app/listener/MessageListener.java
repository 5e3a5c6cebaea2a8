package app.listener;

import app.irc2.ConnectionEvent;

/**
 * Receives every non-blank line read from the server.
 */
public interface MessageListener {
    void handleLine(String line, ConnectionEvent connection);
}
