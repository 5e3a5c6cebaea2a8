/*
 * Handles a dialog button press, choosing the action by kind and casting target and data to the
 * types that action expects, so the creator must pair them correctly or a ClassCastException
 * follows. Kind 0 re-broadcasts an accepted file-transfer request, kinds 1 and 4 hand the selected
 * list to an AppTask on the shared thread pool, kind 2 drops message-store entries and passes them
 * to an ActivityTask, kind 3 closes a channel tab, and any other kind removes rule sets.
 */
package app.irc.receiver;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import co.zalsavik.coreirc.MainActivity;

import androidx.appcompat.view.ActionMode;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.irc.MessageStore;
import app.irc.RuleSetData;
import app.ui.IdentitiesFragment;
import app.ui.NetworkChatFragment;
import app.ui.RuleSetsFragment;
import app.ui.MessageStoreFragment;
import app.ui.NetworksFragment;
import app.ui.lists.RuleSetAdapter;
import app.ui.lists.SelectableListAdapter;
import background.ActivityTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Holds an Intent for kind 0, a String channel name for kind 3, and a list of selected keys or
     * ids for every other kind.
     */
    public final Object data;
    public final Object target;
    /**
     * Values 0 to 4 each select their own branch; any other value falls to the rule-set removal
     * branch.
     */
    public final int kind;

    public DialogClickListener(Object target, int kind, Object data) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override public void onClick(DialogInterface view, int which) {
        switch (kind) {
            case 0: {
                Intent original = (Intent) data;

                // Forward the original parameters and then close the dialog
                Intent result = new Intent();
                // Absent extras arrive as the defaults here: -1 for the two ids, 0 for ip, port
                // and size, false for incoming, and null for the strings.
                result.putExtra("id", original.getLongExtra("id", -1L));
                result.putExtra("networkId", original.getLongExtra("networkId", -1L));
                result.putExtra("sender", original.getStringExtra("sender"));
                result.putExtra("downloadPath", original.getStringExtra("downloadPath"));
                result.putExtra("filename", original.getStringExtra("filename"));
                result.putExtra("ip", original.getLongExtra("ip", 0L));
                result.putExtra("port", original.getIntExtra("port", 0));
                result.putExtra("size", original.getLongExtra("size", 0L));
                result.putExtra("incoming", original.getBooleanExtra("incoming", false));
                result.setAction("co.zalsavik.coreirc.Broadcast.DCC_SEND_REQUEST_ACCEPTED");
                // The target must be an IrcBroadcastReceiver; its activity is only the context for
                // the local broadcast, which reaches receivers in this process alone.
                LocalBroadcastManager.getInstance(((IrcBroadcastReceiver) target).activity).sendBroadcast(result);
                view.dismiss();
                return;
            }
            case 1: {
                IdentitiesFragment fragment = (IdentitiesFragment) target;
                List<?> list = (List<?>) data;
                // Mode 2 hands the list to AppTask; running on the pool keeps the work off the
                // thread that delivered the click.
                new AppTask(fragment, 2, list).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                return;
            }
            case 2: {
                MessageStoreFragment fragment = (MessageStoreFragment) target;
                List<?> list = (List<?>) data;
                SelectableListAdapter adapter = fragment.adapter;
                if (adapter != null) {
                    // Copied before removeIds runs, so the loop below still sees the entries as
                    // they were before removal.
                    ArrayList<MessageStore> previous = new ArrayList<MessageStore>(adapter.items);
                    fragment.adapter.removeIds(list);
                    fragment.adapter.notifyDataSetChanged();

                    // Collect the entries that were removed from the adapter
                    ArrayList<MessageStore> removed = new ArrayList<>();
                    for (MessageStore item : previous) {
                        // The list holds keys, not MessageStore objects, so entries are matched by
                        // getKey().
                        if (list.contains(item.getKey())) {
                            removed.add(item);
                        }
                    }
                    // getContext() returns null for a detached fragment, and instanceof is then
                    // false, so no task starts.
                    Context context = fragment.getContext();
                    if (context instanceof MainActivity) {
                        Date date = new Date();
                        MainActivity activity = (MainActivity) context;
                        // Each press creates its own single-thread executor, which receives the
                        // removed entries, the time of the press and mode 3.
                        Executors.newSingleThreadExecutor().execute(new ActivityTask(activity, removed, date, 3));
                    }
                }
                ActionMode actionMode = fragment.actionMode;
                if (actionMode != null) {
                    actionMode.finish();
                    // Cleared after finish() so the fragment no longer holds the ended action
                    // mode.
                    fragment.actionMode = null;
                }
                return;
            }
            case 3: {
                NetworkChatFragment fragment = (NetworkChatFragment) target;
                String entry = (String) data;
                fragment.removeChannelTab(entry);
                return;
            }
            case 4: {
                NetworksFragment fragment = (NetworksFragment) target;
                List<?> list = (List<?>) data;
                new AppTask(fragment, 4, list).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                return;
            }
            default: {
                RuleSetsFragment fragment = (RuleSetsFragment) target;
                List<?> list = (List<?>) data;
                // A null context passes the cast and is skipped below; any other context type that
                // is not MainActivity would throw here.
                MainActivity activity = (MainActivity) fragment.getContext();
                if (activity != null) {
                    activity.removeNotificationRules(fragment.networkId, list);
                }
                ActionMode actionMode = fragment.actionMode;
                if (actionMode != null) {
                    actionMode.finish();
                }
                RuleSetAdapter adapter = fragment.adapter;
                if (adapter != null) {
                    ArrayList<RuleSetData> removed = new ArrayList<>();
                    List<RuleSetData> items = adapter.ruleSets;
                    for (RuleSetData item : items) {
                        // Rule sets are matched by id: for a list of 3 and 7 and items with ids 1,
                        // 3 and 5, only the item with id 3 is collected.
                        if (list.contains(item.id)) {
                            removed.add(item);
                        }
                    }
                    // Removal happens after the loop because changing the list while iterating it
                    // would throw ConcurrentModificationException.
                    items.removeAll(removed);
                    adapter.notifyDataSetChanged();
                    fragment.adapter.selectionMode = false;
                }
                fragment.adapter.notifyDataSetChanged();
                // Show the empty view once nothing is left
                if (fragment.adapter.getItemCount() == 0) {
                    View emptyView = fragment.emptyView;
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                return;
            }
        }
    }
}
