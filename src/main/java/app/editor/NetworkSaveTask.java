/*
 * Saves the editor's network on a background thread, returning its row ID, or -1 if anything
 * throws. On the UI thread it calls setFieldsEnabled with false, and on failure it shows a
 * snackbar and stops there. On success it broadcasts NETWORK_PERSISTED with the ID and sets
 * forceSave. It then takes at most one of three steps: navigate up, start one queued save that
 * carries the same callback, or run the deferred action from NetworkClickListener.
 */
package app.editor;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import action.DeferredAction;

import androidx.core.app.NavUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.zalsavik.coreirc.R;
import co.zalsavik.coreirc.editors.NetworkEditorActivity;

import app.irc.ServerConfig;
import app.irc.Channel;
import app.storage.IrcDatabaseHelper;

public final class NetworkSaveTask extends AsyncTask<Void, Void, Long> {
    public final boolean finishAfterSave;
    public final boolean showErrors;
    public final DeferredAction callback;
    public final NetworkEditorActivity activity;

    public NetworkSaveTask(NetworkEditorActivity activity, boolean finishAfterSave,
    boolean showErrors, DeferredAction callback) {
        super();
        this.activity = activity;
        this.finishAfterSave = finishAfterSave;
        this.showErrors = showErrors;
        this.callback = callback;
    }

    @Override
    public final void onPreExecute() {}

    @Override
    public final Long doInBackground(Void... args) {
        long saveId = -1;
        try
        {
            saveId = IrcDatabaseHelper.saveNetwork(activity.network, activity.database);
        }
        catch (Exception e)
        {
            Log.e("NetworkEditor", "could not load network", e);
        }
        return saveId;
    }

    @Override
    public final void onPostExecute(Long dbResult) {
        NetworkEditorActivity activity = this.activity;
        NetworkEditorActivity.setFieldsEnabled(activity, false);

        // A failed save skips the broadcast, forceSave, navigation, any queued save and the
        // callback.
        if (dbResult == -1) {
            activity.showSnackbar(activity.getResources().getString(R.string
                    .network_could_not_save));
        }
        else {
            long networkId = dbResult;
            Intent data = new Intent("co.zalsavik.coreirc.Broadcast.NETWORK_PERSISTED");
            data.putExtra("networkId", networkId);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(data);

            activity.forceSave = true;
            if (finishAfterSave) {
                NavUtils.navigateUpFromSameTask(activity);
            }
            else {
                // The callback is handed on to the queued save instead of running here, so it
                // fires only after the final queued save succeeds.
                if (activity.queuedSaves > 0) {
                    activity.queuedSaves--;
                    activity.saveNetwork(showErrors, finishAfterSave, callback);
                }
                else if (callback != null) {
                    switch (callback.code)
                    {
                        case 23: {
                            // callback.target is the NetworkClickListener that created the action.
                            // Its activity's network, the one just saved, becomes the new server's
                            // network.
                            NetworkClickListener clickListener = (NetworkClickListener)
                            callback.target;
                            NetworkEditorActivity editor = clickListener.activity;

                            ServerConfig server = new ServerConfig();
                            server.network = editor.network;
                            NetworkEditorActivity.showServerEditor(editor, server);
                            break;
                        }
                        // Every code other than 23, including 24, opens the channel editor.
                        default: {
                            NetworkClickListener clickListener = (NetworkClickListener)
                            callback.target;
                            NetworkEditorActivity editor = clickListener.activity;

                            Channel channel = new Channel();
                            channel.network = editor.network;
                            NetworkEditorActivity.showChannelEditor(editor, channel);
                        }
                    }
                }
            }
        }
    }
}
