package app.dcc;

import android.content.Context;
import android.util.Log;

import co.zalsavik.coreirc.service.ConnectionManagerService;

import app.irc.Network;
import app.irc.ServerConfig;
import session.ConnectionEvent;

import java.io.IOException;

public final class ReconnectThread extends Thread {

    public final ServerConfig config;
    public final ConnectionEvent session;
    public final Network server;
    public final Context context;
    public boolean stopped;
    public int attempts = 0;

    public ReconnectThread(Context context, ServerConfig serverConfig, ConnectionEvent connectionEvent, Network network) {
        this.context = context;
        this.config = serverConfig;
        this.session = connectionEvent;
        this.server = network;
    }

    @Override
    public final void run() {

        if (this.stopped) {
            return;
        }

        while (!session.isActive()) {
            if (stopped) {
                break;
            }
            if (attempts != 100) {
                try {
                    if (session.isActive()) {
                        continue;
                    }
                    if (session.connect(config.host, config.port, config.nick, config.ident,
                      ConnectionManagerService.loadProxySettings(context))) {
                        continue;
                    }
                } catch (IOException e) {
                    Log.e("ConnectionMgrService", e.getMessage(), e);
                    attempts++;
                }
            }
            String message = "Connection failed. Retrying in 5 seconds...";
            ConnectionManagerService.broadcastConnectionState(this.context, 5, message, server);
            try {
                sleep(5000);
            } catch (InterruptedException sleepInterrupted) {}
        }
        try {
            this.session.login(this.config.password);
            while (session.isActive()) {
                this.session.pump();
                try {
                    sleep(10);
                } catch (InterruptedException sleepInterrupted) {}
            }
        } catch (IOException ex) {
            if (!this.session.isActive() && !this.session.closing && this.context != null) {
                try {
                    this.session.disconnect("Disconnected from server.", true);
                } catch (IOException nestedEx) {}
            }
        }

    }
}
