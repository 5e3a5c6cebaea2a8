/*
 * Finds the hosting MainActivity by unwrapping context wrappers. On each bind it looks up the
 * title, summary and widget-frame views. It then sums the byte counts of all message stores on a
 * pool thread and posts the total to the UI thread through UiRunnable. FileSelectorPreference uses
 * the same activity lookup.
 */
package co.zalsavik.coreirc.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.irc.MessageStore;
import app.irc.receiver.UiRunnable;
import app.storage.IrcDatabaseHelper;
import app.ui.MessageStoreFragment;

import co.zalsavik.coreirc.MainActivity;

/**
 * Shows the space the stored messages take: a progress view while the size loads, then the size
 * text and its label. A tap opens the message storage screen.
 */
public class ManageStoragePreference extends Preference {
    public View progressView;
    public TextView sizeText;
    public TextView sizeLabel;

    public ManageStoragePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static MainActivity activityOf(Context context) {
        // Unwraps ContextWrapper layers until a MainActivity turns up. If the chain ends at any
        // other context, the result is null.
        while (!(context instanceof MainActivity) && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();
        return context instanceof MainActivity ? (MainActivity) context : null;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        sizeLabel = (TextView) holder.findViewById(android.R.id.title);
        sizeText = (TextView) holder.findViewById(android.R.id.summary);
        progressView = holder.findViewById(android.R.id.widget_frame);
        final MainActivity activity = activityOf(getContext());
        // Without an activity or a database, no size is loaded and the views are left as bound.
        if (activity != null && activity.database != null) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                // The total is a long, so sums past the int range do not overflow.
                long bytes = 0;
                for (MessageStore store : IrcDatabaseHelper.getMessageByteTotals(activity.database))
                    bytes += store.bytes;
                // The sum is computed off the UI thread. The result goes back through
                // runOnUiThread instead of being applied to views from the pool thread.
                activity.runOnUiThread(new UiRunnable(activity, this, bytes, 0));
            });
        }
    }

    @Override
    protected void onClick() {
        MainActivity activity = activityOf(getContext());
        // If no activity is found, the tap does nothing.
        if (activity != null)
            activity.showFragment(new MessageStoreFragment(), true);
    }
}
