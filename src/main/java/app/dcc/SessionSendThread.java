/*
 * Sends one raw IRC line on its session. AUTHENTICATE, CAP and NICK go out at once; any other line
 * waits in 100 ms steps until motdReceived is set, and is dropped if the session disconnects or
 * the thread is interrupted first. It is run as a Runnable on a per-network queue, so a waiting
 * line also holds back the lines queued after it.
 */
package app.dcc;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

import irc.message.Message;
import app.messages.IrcMessages;
import app.irc2.IrcConnection;

public final class SessionSendThread extends Thread {

    public final String line;
    public final IrcConnection session;

    public SessionSendThread(String line, IrcConnection session) {
        super();
        this.line = line;
        this.session = session;
    }

    @Override
    public final void run() {
        final Message message = IrcMessages.parseMessage(line);
        final List<String> bypassedCmds = Arrays.asList("AUTHENTICATE", "CAP", "NICK");
        // The match is exact and case-sensitive, so a lowercase "cap" waits like any other line.
        boolean bypass = bypassedCmds.contains(message.command);
        // Other lines (auto-commands on an early numeric) are held back until 251/376 has come.
        while (!bypass && session.isConnected() && !session.motdReceived) {
            try {
                sleep(100);
            } catch (InterruptedException e) {
                // An interrupt drops the line without sending it.
                return;
            }
        }
        // The line is dropped if the connection went away while waiting.
        if (!session.isConnected() || (!bypass && !session.motdReceived)) {
            Log.d("ConnectionMgrService", "The session is not active nor ready to send.");
            return;
        }
        session.sendRaw(line);
    }
}
