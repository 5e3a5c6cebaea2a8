/*
 * Loads one database record by id on a background thread and applies it on the main thread; the
 * mode chooses the record. Mode 0 loads a Network, adds it to the service's connection configs if
 * it is not already there, and connects it. Any other mode loads an Identity and passes it to
 * applyIdentityUpdate.
 */
package app.dcc;

import android.os.AsyncTask;

import co.zalsavik.coreirc.service.ConnectionManagerService;

import app.irc.Network;
import app.irc.Identity;
import app.storage.IrcDatabaseHelper;

public final class LoadTask extends AsyncTask<Void, Void, Object> {

    public final int mode;
    public final IrcBroadcastReceiver receiver;
    public final long id;

    public LoadTask(IrcBroadcastReceiver receiver, long id, int mode) {
        super();
        this.mode = mode;
        this.receiver = receiver;
        this.id = id;
    }

    @Override
    public final Object doInBackground(Void... voids) {
        switch (mode) {
            default: {
                Object profile = null;
                try {
                    profile = IrcDatabaseHelper.getIdentity
                      (id, receiver.service.database, receiver.service);
                } catch (Exception ignored) {}
                return profile;
            }
            case 0: {
                Network network = null;
                try {
                    network = IrcDatabaseHelper.getNetwork
                      (id, receiver.service.database, receiver.service);
                } catch (Exception ignored) {}
                return network;
            }
        }
    }

    @Override
    public final void onPostExecute(Object object) {
        switch (mode) {
            default: {
                Identity identity = (Identity) object;
                if (identity != null) ConnectionManagerService.applyIdentityUpdate(receiver.service, identity.id, identity);
                break;
            }
            case 0: {
                Network network = (Network) object;
                if (network != null) {
                    // contains compares with Network.equals, so the list gains no duplicate entry;
                    // connect is called either way.
                    boolean alreadyAdded = receiver.service.connectionConfigs.contains(network);
                    if (!alreadyAdded) receiver.service.connectionConfigs.add(network);
                    receiver.service.connect(network);
                }
                break;
            }
        }
    }
}
