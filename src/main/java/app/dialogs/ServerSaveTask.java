/*
 * Saves the server editor's server on the AsyncTask thread pool. doInBackground looks up a stored
 * server with the same host, port and network and refuses to save when that is a different row;
 * otherwise it calls IrcDatabaseHelper.saveServer. On a positive result, onPostExecute updates the
 * host's server list on the UI thread and closes the dialog; otherwise it shows why the save
 * failed.
 */
package app.dialogs;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import app.irc.ServerConfig;
import app.irc.handler.EditorHost;
import app.storage.IrcDatabaseHelper;

import co.zalsavik.coreirc.R;
import co.zalsavik.coreirc.editors.NetworkEditorActivity;

import java.util.List;

/**
 * Saves the server of a server editor unless another server of the network has the same host
 * and port.
 */
public final class ServerSaveTask extends AsyncTask {
    /**
     * Set on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground has returned.
     */
    public boolean duplicateFound;
    public final ServerEditorDialog dialog;

    public ServerSaveTask(ServerEditorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onPreExecute() {
        ServerEditorDialog.setLoading(dialog, true);
    }

    @Override
    public final Object doInBackground(Object[] params) {
        long                rowsInserted;

        rowsInserted = -1;

        try {
            NetworkEditorActivity activity = (NetworkEditorActivity) dialog.getContext();
            SQLiteDatabase        database = activity.database;
            ServerConfig          server   = dialog.server;
            ServerConfig oldServer = IrcDatabaseHelper.getServer(
                    server.host, server.port, server.network.id, database
            );

            // A match with the same id is the server being edited, so saving without changing the
            // host or port is allowed.
            duplicateFound = oldServer != null && oldServer.id != dialog.server.id;

            if (!duplicateFound) {
                rowsInserted = IrcDatabaseHelper.saveServer(dialog.server, database, activity);
            }
        } catch (Exception ex) {
            Log.e("ServerEditorDialog", "could not save server", ex);
            // An exception reports -1, so the generic failure message is shown.
            return -1L;
        }

        return rowsInserted;
    }

    @Override
    public final void onPostExecute(Object result) {
        Long rowsInserted = (Long) result;
        int  position     = -1;

        ServerEditorDialog.setLoading(dialog, false);

        // A result of 0 or less covers a refused duplicate (which keeps -1), a failed write and an
        // exception. duplicateFound picks the message.
        if (rowsInserted > 0) {
            EditorHost host = dialog.host;

            if (host != null) {
                ServerConfig    server          = dialog.server;
                NetworkEditorActivity activity  = (NetworkEditorActivity) host;
                List<ServerConfig> servers      = activity.network.servers;

                // Replaces the list entry with the same id, or appends the server when none
                // matches.
                for (int i = 0; i < servers.size(); i++) {
                    if (servers.get(i).id == server.id) {
                        position = i;
                        break;
                    }
                }

                if (position > -1) {
                    servers.set(position, server);
                } else {
                    servers.add(server);
                }

                activity.showServers(servers);
            }

            dialog.dismiss();
        } else {
            Resources res = dialog.getResources();

            if (res != null) {
                if (duplicateFound) {
                    dialog.showSnackbar(res.getString(R.string.server_exists_for_network));
                } else {
                    dialog.showSnackbar(res.getString(R.string.server_could_not_be_saved));
                }
            }
        }
    }
}
