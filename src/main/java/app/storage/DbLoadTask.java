/*
 * Runs database reads and writes off the main thread for several screens and one background
 * service, choosing its behaviour from an integer kind fixed at construction and a target object
 * cast to the type that kind expects. AsyncTask calls onPreExecute on the UI thread to show
 * loading state, then doInBackground on a worker thread to query or write SQLite, then
 * onPostExecute on the UI thread with the returned value. Kinds 0 to 2 do their work inline in the
 * two main callbacks. Kinds 3 to 6 and every other value go through loadData on the worker thread
 * and showResult on the UI thread, and showResult calls hideProgress to clear spinners. All state
 * is shared by reading and writing the target's public fields.
 */
package app.storage;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;
import co.zalsavik.coreirc.editors.IdentityEditorActivity;
import co.zalsavik.coreirc.editors.NetworkEditorActivity;
import co.zalsavik.coreirc.service.ConnectionManagerService;

import app.irc.handler.EditorHost;

import app.irc.ServerConfig;
import app.irc.Identity;
import app.irc.Network;

import com.google.android.material.snackbar.Snackbar;

import app.irc.receiver.AppTask;

import app.ui.lists.NicknameAdapter;
import app.ui.lists.RuleSetAdapter;
import app.ui.lists.SelectableListAdapter;

import app.dialogs.ServerEditorDialog;

import app.ui.IdentitiesFragment;
import app.ui.LogsFragment;
import app.ui.NetworksFragment;
import app.ui.RuleSetsFragment;

import i2.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DbLoadTask extends AsyncTask<Void, Void, Object> {
    /**
     * Selects the branch in every callback: 0 flushes the message write queue, 1 deletes a server,
     * 2 loads an identity, 3 lists identity summaries, 4 lists logged network names, 5 lists
     * networks, 6 lists notification rule sets, and any other value loads the service's
     * auto-connect networks.
     */
    public int kind;
    /**
     * Cast in each callback to the type matching kind, so a target of another type makes those
     * casts throw ClassCastException.
     */
    public final Object target;

    @Override
    public final void onPreExecute() {
        switch (kind) {
            case 1:  ServerEditorDialog.setLoading((ServerEditorDialog)target, true); break; // Delete server
            case 2:  IdentityEditorActivity.setFieldsEnabled((IdentityEditorActivity)target, true); break; // Load Identity
            case 3: // load channels
                // The fragment's views can be null when its view hierarchy does not exist, so each
                // is checked; the list and empty view are hidden so only the spinner shows while
                // loading.
                final View spinner = ((IdentitiesFragment)target).progressBar;
                final View names = ((IdentitiesFragment)target).recyclerView;
                final View empty = ((IdentitiesFragment)target).emptyView;
                if(names != null) names.setVisibility(View.INVISIBLE);
                if(empty != null) empty.setVisibility(View.INVISIBLE);
                if(spinner != null) spinner.setVisibility(View.VISIBLE);
                break;
            case 4: // load networks for logs
                ((LogsFragment)target).progressBar.setVisibility(View.VISIBLE);
                ((LogsFragment)target).submitButton.setEnabled(false);
                break;
            case 5: //load networks
                final RecyclerView rv = ((NetworksFragment)target).recyclerView;
                final View loadingSpinner = ((NetworksFragment)target).progressBar;
                final View emptyView = ((NetworksFragment)target).emptyView;
                if(rv != null) rv.setVisibility(View.INVISIBLE);
                if(emptyView != null) emptyView.setVisibility(View.INVISIBLE);
                if(loadingSpinner != null) loadingSpinner.setVisibility(View.VISIBLE);
                break;
            case 6:
                final View items = ((RuleSetsFragment)target).recyclerView;
                final View loader = ((RuleSetsFragment)target).progressBar;
                final View empty2 = ((RuleSetsFragment)target).emptyView;
                if(items != null) items.setVisibility(View.INVISIBLE);
                if(empty2 != null) empty2.setVisibility(View.INVISIBLE);
                if(loader != null) loader.setVisibility(View.VISIBLE);
                break;
            // Kind 0 and any kind above 6 show no loading state.
            default:
                super.onPreExecute();
                break;
        }
    }

    @Override
    public final Object doInBackground(Void... parameters) {
        switch (kind) {
            case 0: // write queued entries
                try {
                    final MessageWriteQueue queue = ((MessageWriteQueue) target);
                    // Without a database nothing is written and the pending entries are left in
                    // place.
                    if (queue.database != null) {
                        // Holding queue.lock across both the insert and the clear means a writer
                        // that also takes this lock cannot add an entry that the clear would then
                        // drop unwritten.
                        synchronized (queue.lock) {
                            IrcDatabaseHelper.insertMessages(queue.pending, queue.database);
                            queue.pending.clear();
                        }
                    }
                } catch (Exception ignored) {
                    // failures are dropped
                }
                // onPostExecute for kind 0 ignores this value and looks only at the queue.
                return null;
            case 1:
                int numDeleted = 0;
                try {
                    final ServerEditorDialog f = ((ServerEditorDialog) target);
                    final NetworkEditorActivity a = ((NetworkEditorActivity)f.getContext());
                    final ServerConfig server = f.server;
                    final SQLiteDatabase db = a.database;
                    Cursor cursor = null;
                    try {
                        numDeleted = 0;
                        // execSQL does not report how many rows it removed, so SQLite's changes()
                        // is queried next on the same connection; it gives 1 when the server row
                        // existed and 0 when no row had that id.
                        db.execSQL("DELETE FROM server WHERE id = ?", new Object[] { server.id });
                        cursor = db.rawQuery("SELECT changes()", null);
                        if (cursor.moveToNext()) {
                            numDeleted = cursor.getInt(0);
                        }
                    } finally {
                        AppUtils.closeCursor(cursor);
                    }
                } catch(Exception e) {
                    // -1 tells onPostExecute that deletion failed, which is kept apart from 0,
                    // meaning nothing matched.
                    numDeleted = -1;
                    Log.e("ServerEditorDialog", "could not delete server", e);
                }
                return numDeleted;
            case 2: // identity
                Identity identity = null;
                SQLiteDatabase database = null;
                try {
                    final IdentityEditorActivity editor = ((IdentityEditorActivity)target);
                    // The database opened here is closed in the finally block on every path; any
                    // exception leaves identity null, which onPostExecute treats as a missing
                    // entry.
                    database = editor.databaseHelper.getReadableDatabase();
                    identity = IrcDatabaseHelper.getIdentity(editor.identityId, database, editor);
                } catch(Exception ex) {
                    Log.e("IdentityEditor", "could not load identity", ex);
                } finally {
                    AppUtils.closeDatabase(database);
                }
                return identity;
            case 3: // CHANNEL LIST
                // Kinds 3 to 6 and the default all go through loadData, which switches on kind
                // again to pick the query.
                return loadData();
            case 4: // LOG NETWORK
                return loadData();
            case 5: // NETWORK LIST
                return loadData();
            case 6: // IDENTITY LIST
                return loadData();
            default:
                return loadData();
        }
    }

    @Override
    public final void onPostExecute(Object withData) {
        switch(kind) {
            case 0: {
                final MessageWriteQueue queue = ((MessageWriteQueue)target);
                // A null flushTask marks that no flush is running; it is cleared before the
                // pending check so the queue never points at this finished task.
                queue.flushTask = null;
                // entries queued meanwhile get another pass
                if (queue.pending.size() > 0) {
                    DbLoadTask task = new DbLoadTask(0, queue);
                    queue.flushTask = task;
                    // THREAD_POOL_EXECUTOR lets the next flush run in parallel with other
                    // AsyncTasks instead of waiting behind them on the serial executor.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                }
            } break;
            case 1: {
                // Case 1 of doInBackground always returns an int, so this unboxing gets -1, 0 or a
                // positive row count.
                Integer result = (Integer)withData;
                // On failure the dialog is re-enabled and stays open so the user sees the snackbar
                // and can retry.
                if(result == -1) {
                    // something bad happened
                    final ServerEditorDialog f = ((ServerEditorDialog)target);
                    ServerEditorDialog.setLoading(f, false);
                    final Resources res = f.getResources();
                    if(res != null) f.showSnackbar(res.getString(R.string.server_could_not_be_deleted));
                } else if (result >= 0) {
                    // run if it happened without any problems or nothing needed to be deleted
                    if (result > 0) {
                        final ServerEditorDialog f = ((ServerEditorDialog)target);
                        if(f.host != null) {
                            ServerConfig server = f.server;
                            EditorHost el = f.host;
                            // The host is assumed to be the NetworkEditorActivity; another
                            // EditorHost would fail this cast.
                            NetworkEditorActivity nea = (NetworkEditorActivity)el;
                            // The deleted row is mirrored in memory by removing the first server
                            // with the same id from the network's list and redrawing it.
                            List<ServerConfig> currentList = nea.network.servers;
                            int pos = -1;
                            for (int i = 0; i < currentList.size(); i++) {
                                // find it, delete it, and update the display
                                if (currentList.get(i).id == server.id) {
                                    pos = i;
                                    break;
                                }
                            }
                            // pos stays -1 when no listed server has that id, and then the list
                            // and display are left unchanged.
                            if (pos > -1) {
                                currentList.remove(pos);
                                nea.showServers(currentList);
                            }
                        }
                    }
                    ((ServerEditorDialog)target).dismiss();
                }
            } break;
            case 2:  { // Identity fragment
                IdentityEditorActivity editor = ((IdentityEditorActivity)target);
                Identity identity = (Identity)withData;
                // Kind 2 marks the fields busy (disabled) in onPreExecute; busy false here enables
                // them again once loading ends.
                IdentityEditorActivity.setFieldsEnabled(editor, false);
                // A null identity, from a failed load or a missing row, shows a toast and closes
                // the editor instead of filling the form.
                if(identity != null) {
                    editor.identity = identity;
                    editor.identityNameInput.setText(identity.name);
                    editor.realNameInput.setText(identity.realName);
                    editor.identInput.setText(identity.ident);
                    editor.autoIdentifySwitch.setChecked(identity.autoIdentify);
                    // A blank stored service name shows "NickServ" and a blank command shows
                    // "IDENTIFY", so these two fields are never empty after loading.
                    editor.nickservServiceInput.setText(AppUtils.isStringBlank(identity.nickservService) ? "NickServ" : identity.nickservService);
                    editor.nickservCommandInput.setText(AppUtils.isStringBlank(identity.nickservCommand) ? "IDENTIFY" : identity.nickservCommand);
                    editor.saslAccountInput.setText(identity.account);
                    editor.autoIdentifyPasswordInput.setText(identity.password);
                    editor.pemFilePathInput.setText(identity.pemFilePath);
                    editor.kickReasonInput.setText(identity.kickReason);
                    editor.partReasonInput.setText(identity.partReason);
                    editor.quitReasonInput.setText(identity.quitReason);
                    List<String> authTypes = Arrays.asList(editor.getResources().getStringArray(R.array.auto_identify_auth_types));
                    // The stored auth type is looked up case-insensitively among the resource
                    // array entries, so a stored value that differs only in case still selects the
                    // entry and the field shows the resource's spelling; with no match (-1) the
                    // field keeps its current text.
                    int pos = AppUtils.indexOfIgnoreCase(0, identity.authType, authTypes);
                    // The false argument to AutoCompleteTextView.setText stops the change from
                    // filtering the list or opening the dropdown.
                    if(pos > -1) editor.authTypesInput.setText(authTypes.get(pos), false);
                    // The nickname list is built from identity.priorities, and the editor is set
                    // as its listener before the adapter is attached.
                    NicknameAdapter nicknameAdapter = new NicknameAdapter(editor, identity.priorities);
                    nicknameAdapter.listener = editor;
                    editor.nicknameList.setAdapter(nicknameAdapter);
                    editor.updateAuthFieldVisibility();
                    editor.updateNicknameListHeight();
                    editor.forceSave = true;
                } else {
                    Toast.makeText(editor, R.string.identity_entry_does_not_exist, Toast.LENGTH_LONG).show();
                    editor.finish();
                }
            } break;
            case 3: // CHANNEL LIST
                showResult((List)withData);
                break;
            case 4: // LOG NETWORK LIST
                showResult((List)withData);
                break;
            case 5: // NETWORK LIST
                showResult((List)withData);
                break;
            case 6: // IDENTITY LIST
                showResult((List)withData);
                break;
            default:
                showResult((List)withData);
                break;
        }
    }

    /**
     * The typed constructors fix kind from the fragment type, so a fragment cannot be paired with
     * the wrong kind.
     */
    public DbLoadTask(IdentitiesFragment fragment) {
        this.kind = 3;
        target = fragment;
    }

    public DbLoadTask(LogsFragment fragment) {
        this.kind = 4;
        target = fragment;
    }

    public DbLoadTask(NetworksFragment fragment) {
        this.kind = 5;
        target = fragment;
    }

    public DbLoadTask(RuleSetsFragment fragment) {
        this.kind = 6;
        target = fragment;
    }

    /**
     * Kind 0 takes the write queue, 1 a ServerEditorDialog, 2 an IdentityEditorActivity, and
     * any kind above 6 a ConnectionManagerService; kinds 3 to 6 also have typed constructors.
     */
    public DbLoadTask(int kind, Object target) {
        // Callers of this constructor must pass a target whose type matches kind, because nothing
        // here checks it.
        super();
        this.kind = kind;
        this.target = target;
    }

    /**
     * Returns null when the fragment has no context, the activity has no database or a
     * SQLiteException occurs; showResult treats null as a failed load.
     */
    public final ArrayList loadData() {
        ArrayList array = null;
        switch (kind) {
            case 3: // channel list
                try {
                    // getContext returns null when the fragment is not attached, and the ternary
                    // then leaves array null without querying.
                    final MainActivity m = (MainActivity) ((IdentitiesFragment) target).getContext();
                    final SQLiteDatabase db = m != null ? m.database : null;
                    if (db != null) {
                        array = IrcDatabaseHelper.getIdentitySummaries(db);
                    }
                } catch (SQLiteException sqle) {
                    // the result stays null
                }
                break;
            case 4: // logs fragment: networks
                try {
                    final MainActivity m = (MainActivity) ((LogsFragment) target).getContext();
                    final SQLiteDatabase db = m != null ? m.database : null;
                    if (db != null) {
                        final ArrayList<String> networkNames = new ArrayList<>();
                        Cursor cursor = null;
                        try {
                            // DISTINCT with ORDER BY gives each network that has logged messages
                            // once, in ascending order; rows for B, A, B yield [A, B].
                            cursor = db.rawQuery("SELECT DISTINCT network_name FROM message ORDER BY network_name ASC", new String[0]);
                            while (cursor.moveToNext()) {
                                networkNames.add(cursor.getString(0));
                            }
                        } finally {
                            AppUtils.closeCursor(cursor);
                        }
                        // array is assigned only after the loop finishes, so a query that throws
                        // leaves it null and the partial list is discarded.
                        array = networkNames;
                    }
                } catch (SQLiteException sqle) {
                    // the result stays null
                }
                break;
            case 5: // networks
                try {
                    final MainActivity m = (MainActivity) ((NetworksFragment) target).getContext();
                    final SQLiteDatabase db = m != null ? m.database : null;
                    if (db != null) {
                        final ArrayList networks = new ArrayList<>();
                        Cursor cursor = null;
                        try {
                            // Only the four columns the list needs are selected, and each row
                            // becomes one Network through readNetwork.
                            cursor = db.rawQuery("SELECT id, name, connect_on_startup, display_in_nav FROM network ORDER BY name ASC", null);
                            while (cursor.moveToNext()) {
                                networks.add(IrcDatabaseHelper.readNetwork(cursor));
                            }
                        } finally {
                            AppUtils.closeCursor(cursor);
                        }
                        array = networks;
                    }
                } catch (SQLiteException sqle) {
                    // the result stays null
                }
                break;
            case 6: // notification rules
                final RuleSetsFragment f = ((RuleSetsFragment)target);
                final MainActivity m = (MainActivity) f.getContext();
                // The rule sets are copied out of the returned map's values into a new list; this
                // case has no try block, so an exception here propagates out of doInBackground.
                array = m != null ? new ArrayList(MainActivity.loadNotificationRules(m, f.networkId, m.notificationRules).values()) : null;
                break;
            default:
                // Starting with an empty list means a failed lookup still hands showResult an
                // empty list, so the service loops over nothing and connects to no network.
                array = new ArrayList<>();
                try {
                    ConnectionManagerService service = ((ConnectionManagerService)target);
                    array = IrcDatabaseHelper.getAutoConnectNetworks(service.database, service);
                } catch (Exception ex) {
                    // The failure is logged with its message and stack trace and the empty list is
                    // returned.
                    Log.e("ConnectionMgrService", String.format("failed to get connect on startup networks: %s", ex.getMessage()), ex);
                }
                break;
        }
        return array;
    }

    /**
     * Kind 4 is not handled here; LogsFragment uses its own hideLoading, and any other kind,
     * including the service's, falls to the RuleSetsFragment cast.
     */
    public final void hideProgress() {
        switch (kind) {
            case 3: // channel list
                final View channelProgress = ((IdentitiesFragment) target).progressBar;
                if (channelProgress != null) {
                    // INVISIBLE keeps the spinner's layout space, so the list shown in its place
                    // does not shift.
                    channelProgress.setVisibility(View.INVISIBLE);
                }
                break;
            case 5: // networks list
                final View progressBar = ((NetworksFragment)target).progressBar;
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
                break;
            default: // identity ruleset
                final View ruleProgress = ((RuleSetsFragment) target).progressBar;
                if (ruleProgress != null) {
                    ruleProgress.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * Runs on the UI thread from onPostExecute, which passes the value loadData returned on the
     * worker thread.
     */
    public final void showResult(List result) {
        switch (kind) {
            case 3:
                // hide progress bar
                hideProgress();
                // A null result and an empty list both end with the empty view shown and the list
                // still hidden from onPreExecute.
                if(result == null) {
                    final View emptyView = ((IdentitiesFragment)target).emptyView;
                    if(emptyView != null) emptyView.setVisibility(View.VISIBLE);
                } else if(result.size() == 0) {
                    ((IdentitiesFragment)target).emptyView.setVisibility(View.VISIBLE);
                } else {
                    IdentitiesFragment f = ((IdentitiesFragment)target);
                    Context context = f.getContext();
                    // The adapter is kept on the fragment even when recyclerView is null, and the
                    // fragment receives its selection callbacks.
                    f.adapter = new SelectableListAdapter(context, result, 0);
                    f.adapter.selectionListener = f;
                    if (f.recyclerView != null) {
                        f.recyclerView.setAdapter(f.adapter);
                        f.recyclerView.setVisibility(View.VISIBLE);
                        f.adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 4:
                final LogsFragment logsFragment = ((LogsFragment)target);
                // Loading UI is cleared before any branch, so a null result, an empty list and a
                // full list all end with the progress bar hidden.
                logsFragment.hideLoading();
                if(result == null) {
                    // null means the query failed or the fragment had no context, which is
                    // reported as an error; an empty list means nothing has been logged, which
                    // gets a plain notice.
                    LogsFragment.showErrorSnackbar(logsFragment, logsFragment.getString(R.string.chat_log_network_load_error));
                } else if(result.size() == 0) {
                    final String emptyText = logsFragment.getString(R.string.no_logs_available);
                    // getView is null once the fragment's view is gone, and then no snackbar is
                    // shown.
                    if(logsFragment.getView() != null) Snackbar.make(logsFragment.getView(), emptyText, Snackbar.LENGTH_LONG).show();
                } else {
                    logsFragment.adapter = new ArrayAdapter<>(logsFragment.getContext(), android.R.layout.simple_list_item_1, result);
                    logsFragment.networkInput.setAdapter(logsFragment.adapter);
                    // The loaded names are searched case-insensitively for currentQuery; a query
                    // "libera" matches a stored "Libera", the input is set to the stored spelling
                    // and the loop stops at that first match, while with no match the input only
                    // gets the suggestions.
                    for(int i = 0; i < result.size(); i++) {
                        if(((String)result.get(i)).equalsIgnoreCase(logsFragment.currentQuery)) {
                            // if network exists, then load logs if available
                            final String value = (String) result.get(i);
                            logsFragment.networkInput.setText(value, false);
                            // SERIAL_EXECUTOR queues the log load behind other tasks on that
                            // executor rather than running it in parallel.
                            new AppTask(logsFragment, value).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                            break;
                        }
                    }
                }
                break;
            case 5: // Networks List
                // hide progress bar
                hideProgress();
                if(result == null) {
                    final View emptyView = ((NetworksFragment)target).emptyView;
                    if(emptyView != null) emptyView.setVisibility(View.VISIBLE);
                } else if(result.size() == 0) {
                    ((NetworksFragment)target).emptyView.setVisibility(View.VISIBLE);
                } else {
                    NetworksFragment f = ((NetworksFragment)target);
                    Context context = f.getContext();
                    // Same flow as the identities list, with a different mode value for the
                    // adapter.
                    f.adapter = new SelectableListAdapter(context, result, 2);
                    f.adapter.selectionListener = f;
                    if(f.recyclerView != null) {
                        f.recyclerView.setAdapter(f.adapter);
                        f.recyclerView.setVisibility(View.VISIBLE);
                        f.adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 6: // Ruleset List
                // hide progress bar
                hideProgress();
                if(result == null) {
                    final View emptyView = ((RuleSetsFragment)target).emptyView;
                    if(emptyView != null) emptyView.setVisibility(View.VISIBLE);
                } else if(result.size() == 0) {
                    ((RuleSetsFragment)target).emptyView.setVisibility(View.VISIBLE);
                } else {
                    RuleSetsFragment f = ((RuleSetsFragment)target);
                    Context context = f.getContext();
                    // The rule set adapter also gets the fragment's networkId along with the
                    // loaded list.
                    f.adapter = new RuleSetAdapter(f.networkId, context, result);
                    f.adapter.selectionListener = f;
                    if(f.recyclerView != null) {
                        f.recyclerView.setAdapter(f.adapter);
                        f.recyclerView.setVisibility(View.VISIBLE);
                        f.adapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                ConnectionManagerService service = ((ConnectionManagerService)target);
                // The service keeps the loaded list, and each network's id is added to
                // connectionTracker before connect is called for it.
                service.connectionConfigs = (List<Network>) result;
                for (Network network: service.connectionConfigs) {
                    service.connectionTracker.add(network.id);
                    service.connect(network);
                }
                break;
        }
    }
}
