/*
 * Handles the yes button of ChannelListFragment's join dialog: sends a single JoinRequest holding
 * every listed channel to the fragment's network, finishes the action mode so the selection
 * clears, and pops MainActivity's back stack.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.view.ActionMode;
import app.irc3.JoinRequest;
import app.messages.IrcMessages;
import co.zalsavik.coreirc.MainActivity;

import java.util.ArrayList;
import java.util.List;

public final class JoinChannelsListener implements DialogInterface.OnClickListener {

    public final ChannelListFragment channelListFragment;
    /**
     * Holds the channels still to be joined, a separate list from the adapter's selection.
     */
    public final List channels;
    public final Context context;

    public final ActionMode actionMode;
    public final MainActivity activity;

    public JoinChannelsListener(ChannelListFragment channelListFragment, ArrayList channels, Context context, ActionMode actionMode, MainActivity activity) {
        this.channelListFragment = channelListFragment;
        this.channels = channels;
        this.context = context;
        this.actionMode = actionMode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // networkId is read at click time, so it follows any setNetwork call made while the dialog
        // was open.
        IrcMessages.sendCommand(new JoinRequest(channels), channelListFragment.networkId, context);
        if(actionMode != null) {
            actionMode.finish();
        }
        if(activity != null){
            activity.getSupportFragmentManager().popBackStack();
        }
    }
}
