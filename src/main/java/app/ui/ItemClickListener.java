/*
 * Routes item clicks on the logs screen by kind: kind 0 reads the clicked string from the
 * fragment's adapter and, when it isn't blank, runs an AppTask with it; kind 1, and any other
 * kind, asks the fragment to update its submit state.
 */
package app.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import app.irc.receiver.AppTask;
import i2.AppUtils;

/**
 * Item click listener for the logs screen; the kind selects what a click does.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {

    public final int kind;
    public final LogsFragment owner;

    public ItemClickListener(LogsFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        LogsFragment fragment;
        switch(this.kind) {
            case 0:
                // Get the name of the item selected
                fragment = this.owner;
                final String selection = (String) fragment.adapter.getItem(position);
                if(!AppUtils.isStringBlank(selection)) {
                    // SERIAL_EXECUTOR runs these tasks one at a time in click order.
                    new AppTask(fragment, selection).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
                }
                break;

            // Any unknown kind falls through into case 1.
            default:
            case 1:
                fragment = this.owner;
                fragment.updateSubmitState();
                break;
        }
    }
}
