package app.irc.receiver;

import android.view.View;

import app.irc.MessageStore;
import app.storage.IrcDatabaseHelper;
import app.ui.MessageStoreFragment;
import app.ui.lists.SelectableListAdapter;

import co.zalsavik.coreirc.MainActivity;

import java.util.ArrayList;

/**
 * Kind 14: a second after start-up has opened the pending network, the network and target a
 * notification asked for have been served, so later joins no longer jump to them.
 * Kind 16: loads the stored message totals for the message storage screen off the UI thread,
 * then shows them.
 */
public final class MainActivityRunnable implements Runnable {
    public final int kind;
    public final Object owner;

    public MainActivityRunnable(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        // Every kind other than 14 is handled as 16, so owner must then be a MessageStoreFragment.
        if (kind == 14) {
            MainActivity activity = (MainActivity) owner;
            activity.pendingNetworkId = -1L;
            activity.pendingTarget = null;
            return;
        }
        final MessageStoreFragment fragment = (MessageStoreFragment) owner;
        final MainActivity activity = (MainActivity) fragment.getActivity();
        // A detached fragment has no activity, so the query is skipped and nothing is shown.
        if (activity == null)
            return;
        // This query runs on the calling thread; only the view updates are posted to the UI
        // thread.
        final ArrayList<MessageStore> totals = IrcDatabaseHelper.getMessageByteTotals(activity.database);
        activity.runOnUiThread(() -> {
            // Cleared on both the empty and the non-empty path.
            fragment.loading = false;
            fragment.progressBar.setVisibility(View.GONE);
            if (totals.isEmpty()) {
                fragment.emptyView.setVisibility(View.VISIBLE);
                return;
            }
            fragment.adapter = new SelectableListAdapter(activity, totals, 1);
            fragment.adapter.selectionListener = fragment;
            fragment.recyclerView.setAdapter(fragment.adapter);
        });
    }
}
