/*
 * Runs one of several jobs as an AsyncTask, chosen by the int kind fixed at construction, with
 * owner as the object that started it and arg as the payload. doInBackground sends kinds 0 and 6
 * to fetchRecord, 1 and 5 to performAction, and 2 and 4 to deleteIds, and runs the kind 3 log
 * query itself. onPostExecute then hands the result to updateRecords, broadcastDeletion or the log
 * screen on the UI thread, or chains the next message load. Each helper switches on kind again, so
 * kind 6 takes the service branch and kind 4 the network branch, and owner and arg must match the
 * types each branch casts to.
 */
package app.irc.receiver;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.appcompat.view.ActionMode;
import app.storage.MessageWriteQueue;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.irc2.IrcConnection;
import app.irc.Message;
import app.irc.Network;
import app.irc.Identity;
import app.storage.DbLoadTask;
import app.storage.IrcDatabaseHelper;
import app.ui.IdentitiesFragment;
import app.ui.LogsFragment;
import app.ui.NetworksFragment;
import app.ui.lists.SelectableListAdapter;
import i2.AppUtils;

import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;
import co.zalsavik.coreirc.service.ConnectionManagerService;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AppTask extends AsyncTask {
    /**
     * Selects the branch in every method; kinds 0 to 6 appear across the switches, and kind 5 has
     * no UI-thread step.
     */
    public final int kind;
    /**
     * Cast by each branch to the type its kind expects: a MessageWriteQueue, a
     * ConnectionManagerService, a fragment or one of the two IrcBroadcastReceiver classes.
     */
    public final Object owner;
    /**
     * Payload: a Message for kind 1, an IrcConnection for kind 5, a List<Long> of ids for kinds 2
     * and 4, a long[] of identity ids for kinds 0 and 6, or a network name for kind 3.
     */
    public final Object arg;

    /**
     * Kind 1 inserts the single Message held in arg into the database held by the owner. Any other
     * kind posts the disconnect notice on a connection that is still up. Failures are
     * swallowed, so a message that fails to save is dropped without notice.
     */
    public final void performAction() {
        switch(this.kind) {
            case 1:
                try {
                    MessageWriteQueue task = (MessageWriteQueue) this.owner;
                    Message msg = (Message) this.arg;
                    // Nothing is written while the owner has no open database.
                    if ((SQLiteDatabase) task.database != null) {
                        // The one message is wrapped in a list so the batch insert helper can be
                        // reused.
                        IrcDatabaseHelper.insertMessages(Arrays.asList(new Message[]{msg}), (SQLiteDatabase) task.database);
                    }
                } catch(Exception e) {}
                break;
            default:
                try {
                    IrcConnection connection = (IrcConnection) this.arg;
                    // Quit is sent only over a live proxy connection, with the disconnect text
                    // from resources; an IOException from quit is swallowed.
                    if (connection.proxyConnection != null && connection.proxyConnection.isConnected()) {
                        String postMsg = ((ConnectionManagerService) this.owner).getString(R.string.user_disconnected);
                        connection.quit(postMsg, false);
                    }
                } catch(IOException e) {}
                break;
        }
    }

    /**
     * Runs on the UI thread after a delete. Kind 2 handles identities on IdentitiesFragment and
     * every other kind handles networks on NetworksFragment. Both branches must stay in step.
     */
    public final void broadcastDeletion(Boolean success) {
        switch(this.kind) {
            case 2:
                if (success) {
                    Intent deleted = new Intent("co.zalsavik.coreirc.Broadcast.IDENTITY_DELETED");
                    List<Long> deletedIds = (List<Long>) this.arg;
                    // Copies the boxed ids into a primitive array for the long[] extra; for
                    // example [3, 7] becomes long[]{3, 7}.
                    int size = deletedIds.size();
                    long[] ids = new long[size];
                    for (int index = 0; index < size; index++) {
                        ids[index] = deletedIds.get(index);
                    }
                    deleted.putExtra("ids", ids);
                    IdentitiesFragment fragment = (IdentitiesFragment) this.owner;
                    Context context = fragment.getContext();
                    // A detached fragment skips only the broadcast; the list below is still
                    // updated.
                    if (context != null) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(deleted);
                    }
                    // Finishing the contextual action mode leaves selection mode once the rows are
                    // gone.
                    ActionMode actionMode = fragment.actionMode;
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                    SelectableListAdapter adapter = fragment.adapter;
                    if (adapter != null) {
                        adapter.removeIds(deletedIds);
                        fragment.adapter.clearSelection();
                    }
                    fragment.adapter.notifyDataSetChanged();
                    // The empty view is shown once the last row is removed.
                    if (fragment.adapter.getItemCount() == 0) {
                        View emptyView = fragment.emptyView;
                        if (emptyView != null) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                } else {
                    IdentitiesFragment fragment = (IdentitiesFragment) this.owner;
                    String string = fragment.getString(R.string.could_not_delete_selected_db_error);
                    // The red long snackbar is attached to the fragment's root view.
                    Snackbar snackbar = Snackbar.make(fragment.getView(), string, Snackbar.LENGTH_LONG);
                    snackbar.setTextColor(Color.RED);
                    snackbar.show();
                    break;
                }
            default:
                if (success) {
                    // Network version of the identity branch: a different broadcast action and
                    // NetworksFragment as owner.
                    Intent deleted = new Intent("co.zalsavik.coreirc.Broadcast.NETWORK_DELETED");
                    List<Long> deletedIds = (List<Long>) this.arg;
                    int size = deletedIds.size();
                    long[] ids = new long[size];
                    for (int index = 0; index < size; index++) {
                        ids[index] = deletedIds.get(index);
                    }
                    deleted.putExtra("ids", ids);
                    NetworksFragment fragment = (NetworksFragment) this.owner;
                    Context context = fragment.getContext();
                    if (context != null) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(deleted);
                    }
                    ActionMode actionMode = fragment.actionMode;
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                    SelectableListAdapter adapter = fragment.adapter;
                    if (adapter != null) {
                        adapter.removeIds(deletedIds);
                        fragment.adapter.clearSelection();
                    }
                    fragment.adapter.notifyDataSetChanged();
                    if (fragment.adapter.getItemCount() == 0) {
                        View emptyView = fragment.emptyView;
                        if (emptyView != null) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                } else {
                    NetworksFragment fragment = (NetworksFragment) this.owner;
                    String string = fragment.getString(R.string.could_not_delete_selected_db_error);
                    Snackbar snackbar = Snackbar.make(fragment.getView(), string, Snackbar.LENGTH_LONG);
                    snackbar.setTextColor(Color.RED);
                    snackbar.show();
                    break;
                }
        }
    }

    /**
     * Loads the identity with id 1 from the database of the owner's activity for kind 0, or of the
     * owner's service for other kinds. Any exception during the load yields null, and
     * updateRecords then ignores that null.
     */
    public final Identity fetchRecord() {
        Object target = this.owner;
        Identity profile = null;
        switch(this.kind) {
            case 0:
                try {
                    IrcBroadcastReceiver receiver = (IrcBroadcastReceiver) target;
                    profile = IrcDatabaseHelper.getIdentity(1L, receiver.activity.database, receiver.activity);
                } catch(Exception e) {}
                return profile;
            default:
                try {
                    app.dcc.IrcBroadcastReceiver receiver3 = (app.dcc.IrcBroadcastReceiver) target;
                    profile = IrcDatabaseHelper.getIdentity(1L, receiver3.service.database, receiver3.service);
                } catch(Exception e2) {}
                return profile;
        }
    }

    /**
     * Applies the loaded identity to the ids in arg. For kind 0 it replaces network.identity on
     * every activity network whose identity id is listed; for example arg {1} and networks with
     * identity ids 1, 2, 1 replace the first and third. Other kinds pass each id to
     * ConnectionManagerService.applyIdentityUpdate.
     */
    public final void updateRecords(Identity updatedRecord) {
        Object target = this.owner;
        switch(this.kind) {
            case 0:
                if (updatedRecord != null) {
                    IrcBroadcastReceiver receiver = (IrcBroadcastReceiver) target;
                    long[] ids = (long[]) this.arg;
                    // The nested loop costs ids times networks; each match is simply reassigned
                    // the same record.
                    for (long id : ids) {
                        for (Network network : receiver.activity.networks) {
                            if (network.identity.id == id) {
                                network.identity = updatedRecord;
                            }
                        }
                    }
                    break;
                }
                break;
            default:
                if (updatedRecord != null) {
                    app.dcc.IrcBroadcastReceiver receiver2 = (app.dcc.IrcBroadcastReceiver) target;
                    long[] ids = (long[]) this.arg;
                    for (long id : ids) {
                        ConnectionManagerService.applyIdentityUpdate(receiver2.service, id, updatedRecord);
                    }
                    break;
                }
                break;
        }
    }

    /**
     * Runs on the worker thread and deletes the ids in arg as identities for kind 2 or as networks
     * for other kinds, using the database of the MainActivity the fragment is attached to. Any
     * exception, including the one from a detached fragment whose context is null, returns FALSE,
     * and broadcastDeletion turns that into the error snackbar.
     */
    public final Boolean deleteIds() {
        switch(this.kind) {
            case 2:
                Boolean result;
                try {
                    IdentitiesFragment fragment = (IdentitiesFragment) this.owner;
                    MainActivity activity = (MainActivity) fragment.getContext();
                    List<Long> list = (List<Long>) this.arg;
                    IrcDatabaseHelper.deleteIdentities(list, activity.database);
                    result = Boolean.TRUE;
                } catch(Exception e) {
                    result = Boolean.FALSE;
                }
                return result;
            default:
                Boolean result2;
                try {
                    NetworksFragment fragment2 = (NetworksFragment) this.owner;
                    MainActivity activity2 = (MainActivity) fragment2.getContext();
                    List<Long> list2 = (List<Long>) this.arg;
                    IrcDatabaseHelper.deleteNetworks(list2, activity2.database);
                    result2 = Boolean.TRUE;
                } catch(Exception e) {
                    result2 = Boolean.FALSE;
                }
                return result2;
        }
    }

    /**
     * Receives doInBackground's result on the UI thread and dispatches on the same kind.
     */
    @Override
    public final void onPostExecute(Object arg0) {
        Object target = this.owner;
        switch(this.kind) {
            case 0:
                updateRecords((Identity) arg0);
                break;
            case 1:
                MessageWriteQueue task = (MessageWriteQueue) target;
                task.flushTask = null;
                // While owner.pending still holds items, a new DbLoadTask is chained and stored in
                // owner.flushTask, so owner.flushTask is null only when nothing is left to load.
                if (((List) task.pending).size() > 0) {
                    // DbLoadTask kind 0 picks up the items still pending, on the shared thread
                    // pool so it does not wait behind other AsyncTasks on the default serial
                    // executor.
                    AsyncTask loader = new DbLoadTask(0, task);
                    task.flushTask = loader;
                    loader.executeOnExecutor(THREAD_POOL_EXECUTOR, new Void[0]);
                    return;
                }
                break;
            case 2:
                broadcastDeletion((Boolean) arg0);
                break;
            case 3:
                // A null list means the query threw or no database was reachable; an empty list
                // means the network has nothing logged.
                List<String> list = (List<String>) arg0;
                LogsFragment logsFragment = (LogsFragment) target;
                logsFragment.hideLoading();
                if (list == null) {
                    LogsFragment.showErrorSnackbar(logsFragment, logsFragment.getString(R.string.chat_log_data_load_error));
                    return;
                }
                if (list.size() == 0) {
                    String msg = logsFragment.getString(R.string.chat_log_no_channel_joined);
                    View view = logsFragment.getView();
                    if (view != null) {
                        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    // The found targets become targetInput's choices through a simple one-line
                    // ArrayAdapter.
                    logsFragment.targetInput.setAdapter(new ArrayAdapter(logsFragment.getContext(), android.R.layout.simple_list_item_1, list));
                }
                break;
            // Kind 4 takes the network branch of broadcastDeletion.
            case 4:
                broadcastDeletion((Boolean) arg0);
                break;
            // Kind 6 takes the service branch of updateRecords.
            case 6:
                updateRecords((Identity) arg0);
                break;
            default:
                super.onPostExecute(arg0);
                break;
        }
    }

    /**
     * Before a kind 3 query the log screen is reset: old choices and text cleared, progress shown
     * and submit disabled until onPostExecute calls hideLoading.
     */
    @Override
    public final void onPreExecute() {
        switch(this.kind) {
            case 3:
                LogsFragment logsFragment = (LogsFragment) this.owner;
                logsFragment.targetInput.setAdapter(null);
                logsFragment.targetInput.setText(null);
                logsFragment.progressBar.setVisibility(View.VISIBLE);
                logsFragment.submitButton.setEnabled(false);
                break;
            default:
                super.onPreExecute();
                break;
        }
    }

    /**
     * Worker-thread step; any kind not listed falls to fetchRecord, as kind 6 does.
     */
    @Override
    public final Object doInBackground(Object[] args) {
        // Stays null unless the query finishes, which onPostExecute reports as a load error.
        ArrayList arrayList = null;
        switch(this.kind) {
            case 0:
                return fetchRecord();
            case 1:
                performAction();
                return null;
            case 2:
                return deleteIds();
            case 3:
                try {
                    LogsFragment logsFragment = (LogsFragment) this.owner;
                    MainActivity activity = (MainActivity) logsFragment.getContext();
                    SQLiteDatabase database = null;
                    // A detached fragment gives a null context, so the result stays null.
                    if (activity != null) {
                        database = activity.database;
                    }
                    if (database != null) {
                        String networkName = (String) this.arg;
                        // Both query placeholders take networkName. UNION merges channel names
                        // with senders of channel-less PRIVMSG rows whose sender, and its part
                        // before '!', differ from self_nickname, removes duplicates, and the
                        // result is sorted ascending.
                        ArrayList targets = new ArrayList<>();
                        Cursor cursor = null;
                        try {
                            // Channels and private-message senders that have messages logged for the network
                            cursor = database.rawQuery("SELECT chat_target FROM (SELECT DISTINCT channel_name AS chat_target FROM message WHERE channel_name IS NOT NULL AND network_name = ? UNION SELECT DISTINCT sender AS chat_target FROM message WHERE sender IS NOT NULL AND channel_name IS NULL AND command = 'PRIVMSG' AND (SUBSTR(sender, 0, INSTR(sender, '!')) <> self_nickname AND sender <> self_nickname) AND network_name = ?) ORDER BY chat_target ASC",
                                    new String[]{networkName, networkName});
                            while (cursor.moveToNext()) {
                                targets.add(cursor.getString(0));
                            }
                        } finally {
                            // Closes the cursor even when reading throws.
                            AppUtils.closeCursor(cursor);
                        }
                        arrayList = targets;
                    }
                } catch(SQLiteException e) {}
                // After a SQLiteException, arrayList is still null here.
                return arrayList;
            case 4:
                return deleteIds();
            case 5:
                performAction();
                return null;
            default:
                return fetchRecord();
        }
    }

    /**
     * The caller must pair kind with the owner and arg types listed on the fields.
     */
    public AppTask(Object owner, int kind, Object arg) {
        this.kind = kind;
        this.owner = owner;
        this.arg = arg;
    }

    /**
     * Shortcut for the kind 3 query of logged chat targets on one network.
     */
    public AppTask(LogsFragment logsFragment, String networkName) {
        this.kind = 3;
        this.owner = logsFragment;
        this.arg = networkName;
    }
}
