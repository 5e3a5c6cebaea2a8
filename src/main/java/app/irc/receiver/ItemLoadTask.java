/*
 * Reloads one network or one identity by id from the database off the main thread, then merges the
 * result into the activity's network list on the main thread. A failed or empty load yields null,
 * and the merge step then changes nothing. A network missing from the list is added only if it
 * should show in navigation. A listed network is either dropped from every per-network collection
 * or updated field by field. A reloaded identity replaces the identity on each network that
 * references its id.
 */
package app.irc.receiver;

import android.os.AsyncTask;

import app.irc.Network;
import app.irc.Identity;
import app.storage.IrcDatabaseHelper;
import sorting.SortingComparator;

import java.util.Collections;

public final class ItemLoadTask extends AsyncTask<Void, Void, Object> {
    /**
     * 0 loads a network; any other value loads an identity.
     */
    public final int mode;
    public final IrcBroadcastReceiver owner;
    public final long entryId;

    public ItemLoadTask(IrcBroadcastReceiver owner, long entryId, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.entryId = entryId;
    }

    /**
     * Exceptions are swallowed, so a failed lookup returns null, the same as a missing row.
     */
    @Override public final Object doInBackground(Void[] args) {
        switch (mode) {
            case 0:
                Object network = null;
                try {
                    network = IrcDatabaseHelper
                            .getNetwork(entryId, owner.activity.database, owner.activity);
                } catch (Exception e) {
                }
                return network;
            default:
                Object identity = null;
                try {
                    identity = IrcDatabaseHelper
                            .getIdentity(entryId, owner.activity.database, owner.activity);
                } catch (Exception e) {
                }
                return identity;
        }
    }

    /**
     * Runs on the main thread, which is why the activity's collections are changed here and not in
     * doInBackground.
     */
    @Override public final void onPostExecute(Object o) {

        switch (mode) {
            case 0:
                // Replace the existing network with the one just retrieved
                Network network = (Network)o;
                if (network != null) {
                    Network existing = null;
                    // See if the network exists in the navigation view
                    for (int i = 0; i < owner.activity.networks.size(); i++) {
                        Network current = owner.activity.networks.get(i);
                        if (current.id == network.id) {
                            existing = current;
                            break;
                        }
                    }

                    // If not found in the navigation view we might have to add it
                    if (existing != null) {
                        // See if the network should appear in the navigation view
                        if (!network.displayInNav) {
                            // Remove the network from the navigation drawer & collections
                            owner.activity.networks.remove(existing);
                            // The same id keys all four maps, so the network is removed from each;
                            // if it was the one on screen, firstResume is set.
                            long id = existing.id;
                            if (owner.activity.currentNetworkId == id)
                                owner.activity.firstResume = true;
                            owner.activity.connectedNetworks.remove(id);
                            owner.activity.pagerAdapters.remove(id);
                            owner.activity.messageAdapters.remove(id);
                            owner.activity.networkFragments.remove(id);
                        } else { // network displayed in navigation drawer
                            // Update the values in the existing network only
                            existing.name = network.name;
                            existing.identity = network.identity;
                            existing.servers = network.servers;
                            existing.autojoinChannels = network.autojoinChannels;
                            existing.connectOnStartup = network.connectOnStartup;
                        }
                    } else {
                        // An unlisted network that is hidden from navigation is ignored.
                        if (network.displayInNav) {
                            owner.activity.networks.add(network);
                            owner.activity.addNetworkChats(network);
                            owner.activity.addNetworkPager(network);
                        }
                    }
                    // The list is re-sorted after any add or remove, so the menu rebuilt next
                    // follows comparator mode 8.
                    Collections.sort(owner.activity.networks,
                            new SortingComparator(8));
                    owner.activity.populateNavMenu();
                }
                break;
            default:
                Identity identity = (Identity)o;
                if (identity != null) {
                    // Update identity on affected networks
                    for (Network candidate : owner.activity.networks) {
                        // Identities are compared by id, so the new object replaces the old one on
                        // every network that uses it.
                        if (candidate.identity.id == identity.id)
                            candidate.identity = identity;
                    }
                }
        }
    }
}
