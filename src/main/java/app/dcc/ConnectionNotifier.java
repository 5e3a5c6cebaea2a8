/*
 * Reacts to an IRC connection coming up or going down by looking up the network config for the
 * connection's network id and broadcasting a state message through the service. It then refreshes
 * the ongoing notification with the current connection count, unless notifications are silenced.
 * On disconnect it also removes any reconnect thread registered for the network. It then may start
 * a new connection, depending on the restart and crash flags and a stored preference. All shared
 * state lives in the service passed at construction.
 */
package app.dcc;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;

import co.zalsavik.coreirc.R;
import co.zalsavik.coreirc.service.ConnectionManagerService;

import app.irc.Network;

import app.irc2.IrcConnection;

import i2.AppUtils;

import androidx.core.app.NotificationManagerCompat;

public final class ConnectionNotifier {

    /**
     * The owning service; it supplies the config lookup, the map of reconnect threads, strings,
     * the connection count and the notification itself.
     */
    public final ConnectionManagerService service;

    public ConnectionNotifier( ConnectionManagerService service ) {
        this.service = service;
    }

    public final void onDisconnected( IrcConnection connection, String reason, boolean restart,
                                      boolean isCrash ) {
        long networkId = connection.networkId;
        Network network = service.findConnectionConfig( networkId );

        // The reconnect thread is taken out of the map and flagged before any new connection is
        // started below, so the map no longer holds it at that point.
        ReconnectThread removed = service.connectionThreads.remove( network.id );
        if( removed != null ) removed.stopped = true;
        // A reason that AppUtils reports as blank gives the generic disconnected text; otherwise
        // the reason is formatted into the closed-with-reason string.
        String disconnectMessage = AppUtils.isStringBlank( reason ) ? service.getString( R.string.disconnected_from_server ) : service.getString( R.string.connection_closed_with_reason, reason );
        ConnectionManagerService.broadcastConnectionState( service, 4, disconnectMessage, network );
        int currentConnections = service.getConnectionCount();

        if( !ConnectionManagerService.notificationSilenced ) {
            Notification notification = service.buildNotification( currentConnections );
            NotificationManagerCompat notifier = NotificationManagerCompat.from( service );
            // Both callbacks post with id 1, so each update replaces the same notification instead
            // of adding another.
            notifier.notify( 1, notification );
        }

        SharedPreferences sp = service.getSharedPreferences( service.getPackageName() + "_preferences", Context.MODE_PRIVATE );
        // This is the default shared preferences file for the package; an unset preference counts
        // as true. Example: isCrash true, restart false, preference unset gives a reconnect, while
        // isCrash false and restart false give none.
        boolean autoReconnectOnCrash = sp.getBoolean( "co.zalsavik.coreirc.preference.AutoReconnectOnDisconnect", true );

        // A restart asked for through quit() always reconnects here, whatever the preference says;
        // the user's Disconnect asks for none.
        if( restart ||
                (isCrash && autoReconnectOnCrash) ) {
            ConnectionManagerService.startConnection( service, network, connection );
        }
    }


    public final void onConnected( IrcConnection connection ) {
        long networkId = connection.networkId;
        Network network = service.findConnectionConfig( networkId );
        // The message is built from the host and port held by the connection.
        String connectMessage = service.getString( R.string.connection_established, connection.host, connection.port );
        ConnectionManagerService.broadcastConnectionState( service, 2, connectMessage, network );
        int currentConnections = service.getConnectionCount();

        if( !ConnectionManagerService.notificationSilenced ) {
            Notification notification = service.buildNotification( currentConnections );
            NotificationManagerCompat notifier = NotificationManagerCompat.from( service );
            notifier.notify( 1, notification );
        }
    }
}
