/*
 * Reloads a network by id on a background thread and, on the main thread, copies its name,
 * servers, autojoin channels, identity and startup and navigation flags onto an existing Network
 * object. Code holding that object sees the refreshed settings without replacing its reference.
 */
package app.dcc;

import android.os.AsyncTask;

import app.irc.Network;
import app.storage.IrcDatabaseHelper;

public final class SyncTask extends AsyncTask<Void, Void, Network> {

    public final IrcBroadcastReceiver owner;
    public final long id;
    public final Network target;

    public SyncTask(IrcBroadcastReceiver owner, long id, Network target) {
        super();
        this.owner = owner;
        this.id = id;
        this.target = target;
    }

    @Override
    public final Network doInBackground(Void... arg0) {
        Network network = null;
        try {
            network = IrcDatabaseHelper.getNetwork(id, owner.service.database, owner.service);
        } catch (Exception e) {}
        return network;
    }

    @Override
    public final void onPostExecute(Network result) {
        // A missing row or a swallowed exception gives null and leaves the target unchanged.
        if (result == null) return;
        target.name = result.name;
        target.servers = result.servers;
        target.autojoinChannels = result.autojoinChannels;
        target.identity = result.identity;
        target.connectOnStartup = result.connectOnStartup;
        target.displayInNav = result.displayInNav;
    }
}
