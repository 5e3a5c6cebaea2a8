/*
 * Thread that keeps trying to connect a session to one server, pausing five seconds and
 * broadcasting a retry message between tries, until it connects, is stopped, or 100 attempts have
 * been counted. After the loop it registers with the server's password and keeps calling readLoop
 * with a 10 ms pause while connected and not stopped. The stopped flag is volatile so another
 * thread can set it and have it seen between iterations.
 */
package app.dcc;

import android.content.Context;
import android.util.Log;

import co.zalsavik.coreirc.service.ConnectionManagerService;

import app.irc.Network;
import app.irc.ServerConfig;
import app.irc2.IrcConnection;

import java.io.IOException;

public final class ReconnectThread extends Thread {

    public final ServerConfig config;
    public final IrcConnection session;
    public final Network network;
    public final Context context;
    public volatile boolean stopped;
    public int attempts = 0;

    public ReconnectThread(Context context, ServerConfig serverConfig, IrcConnection connection, Network network) {
        this.context = context;
        this.config = serverConfig;
        this.session = connection;
        this.network = network;
    }

    @Override
    public final void run() {

        if (this.stopped) {
            return;
        }

        while (!session.isConnected()) {
            // attempts is increased only when connect throws.
            if (stopped || attempts == 100) {
                break;
            }
            if (attempts != 100) {
                try {
                    if (session.isConnected()) {
                        continue;
                    }
                    // A successful connect continues straight to the loop condition, which then
                    // ends the loop without pausing.
                    if (session.connect(config.host, config.port, config.characterSet, config.ssl,
                      ConnectionManagerService.loadProxySettings(context))) {
                        continue;
                    }
                } catch (IOException | RuntimeException e) {
                    Log.e("ConnectionMgrService", e.getMessage(), e);
                    attempts++;
                }
            }
            String message = "Connection failed. Retrying in 5 seconds...";
            // The retry message is broadcast before every five second pause, including after a
            // connect that returned false without throwing.
            ConnectionManagerService.broadcastConnectionState(this.context, 5, message, network);
            try {
                sleep(5000);
            } catch (InterruptedException sleepInterrupted) {}
        }
        try {
            this.session.register(this.config.password);
            while (!stopped && session.isConnected()) {
                this.session.readLoop();
                try {
                    sleep(10);
                } catch (InterruptedException sleepInterrupted) {}
            }
        } catch (RuntimeException ex) {
            // Quitting is done only for an unexpected drop: the session must be disconnected and
            // no quit already requested.
            if (!this.session.isConnected() && !this.session.quitRequested && this.context != null) {
                try {
                    this.session.quit("Disconnected from server.", true);
                } catch (IOException nestedEx) {}
            }
        }

    }
}
