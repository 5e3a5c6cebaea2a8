/*
 * Loads data for the network editor in two stages chosen by mode. Mode 0 reads identity summaries,
 * fills the identity dropdown and selects the first entry; if there are none, the editor shows a
 * toast and closes. When editing an existing network (networkId above -1), mode 0 then starts a
 * mode 1 task. That task loads the network, fills the name, switches, identity, server and channel
 * lists and title, and finally sets forceSave. Both modes call setFieldsEnabled with true before
 * the query and with false after it.
 */
package app.editor;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import co.zalsavik.coreirc.R;
import co.zalsavik.coreirc.editors.NetworkEditorActivity;

import app.irc.Network;
import app.irc.Identity;
import app.storage.IrcDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The result type is Object because mode 0 returns a list of identities and other modes return a
 * Network or null.
 */
public final class NetworkLoadTask extends AsyncTask<Void, Void, Object> {
    public final int mode;
    public final NetworkEditorActivity activity;

    public NetworkLoadTask(NetworkEditorActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onPreExecute() {
        int mode = this.mode;
        NetworkEditorActivity activity = this.activity;

        // Both branches do the same thing.
        switch (mode) {
            case 0: {
                NetworkEditorActivity.setFieldsEnabled(activity, true);
                return;
            }
            default: {
                NetworkEditorActivity.setFieldsEnabled(activity, true);
                return;
            }
        }
    }

    @Override
    public final Object doInBackground(Void... params) {
        int mode = this.mode;
        NetworkEditorActivity activity = this.activity;

        switch (mode)
        {
            case 0: {
                List<Identity> identities = new ArrayList<>();
                try
                {
                    // If the query throws, the empty list is kept. onPostExecute then treats it as
                    // having no identities and closes the editor.
                    identities = IrcDatabaseHelper.getIdentitySummaries(activity.database);
                }
                catch (Exception e)
                {
                }
                return identities;
            }
            default: {
                Network network = null;
                try
                {
                    // A failed lookup returns null, which onPostExecute reports as a network
                    // missing from the database.
                    network = IrcDatabaseHelper.getNetwork
                    (activity.networkId, activity.database, activity);
                }
                catch (Exception e)
                {
                    Log.e("NetworkEditor", "could not load network", e);
                }
                return network;
            }
        }
    }

    @Override
    public final void onPostExecute(Object dbResult) {
        int mode = this.mode;
        NetworkEditorActivity activity = this.activity;

        switch (mode) {
            case 0: {
                // This unchecked cast matches what mode 0's doInBackground returns.
                List<Identity> result = (List<Identity>) dbResult;
                NetworkEditorActivity.setFieldsEnabled(activity, false);
                if (result != null && result.size() != 0) {
                    ArrayAdapter<Identity> adapter = new ArrayAdapter<>
                    (activity, android.R.layout.simple_list_item_1, result);
                    activity.identityInput.setAdapter(adapter);
                    if (adapter.getCount() > 0) {
                        // Passing false sets the text without filtering. The first identity stays
                        // as the default unless a loaded network selects another.
                        activity.identityInput.setText(adapter.getItem(0).toString(), false);
                    }
                    // The network is loaded only after the identity adapter exists, because mode 1
                    // uses that adapter to select the network's identity.
                    if (activity.networkId > -1) {
                        AsyncTask cachedTask = activity.cachedTask;
                        // A new load starts only when no cached task exists or the previous one
                        // has finished, so repeated calls do not stack loads.
                        if (cachedTask == null || cachedTask.getStatus() == Status.FINISHED) {
                            activity.cachedTask = new NetworkLoadTask(activity, 1);
                            activity.cachedTask.executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        }
                    }
                }
                else {
                    Toast.makeText(activity, R.string.invalid_state_one_identity,
                            Toast.LENGTH_LONG).show();
                    activity.finish();
                }
                return;
            }
            default: {
                Network network = (Network) dbResult;
                NetworkEditorActivity.setFieldsEnabled(activity, false);
                if (network != null) {
                    activity.network = network;
                    activity.networkNameInput.setText(network.name);
                    activity.autoConnectSwitch.setChecked(network.connectOnStartup);
                    activity.displayNavSwitch.setChecked(network.displayInNav);
                    ArrayAdapter adapter = (ArrayAdapter) activity.identityInput
                    .getAdapter();
                    if (adapter != null) {
                        int selectedIdentity = -1;
                        for (int i = 0; i < adapter.getCount(); i++)
                            if (((Identity) adapter.getItem(i)).id == network.identity.id) {
                                selectedIdentity = i;
                                break;
                            }
                        if (selectedIdentity > -1) {
                            activity.identityInput.setText(
                            adapter.getItem(selectedIdentity).toString(), false);
                        }
                    }
                    activity.showServers(network.servers);
                    activity.showAutoJoinChannels(network.autojoinChannels);
                    ActionBar actionBar = activity.getSupportActionBar();
                    if (actionBar != null) {
                        actionBar.setTitle(network.name);
                    }
                    // forceSave is set last, after the switches are filled, so
                    // NetworkCheckedListener's coupling reacts only to later changes.
                    activity.forceSave = true;
                }
                else {
                    Toast.makeText(activity,
                    R.string.network_not_in_db, Toast.LENGTH_LONG).show();
                    activity.finish();
                }
                return;
            }
        }
    }
}
