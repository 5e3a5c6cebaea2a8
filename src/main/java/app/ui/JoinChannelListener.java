/*
 * When the dialog button is pressed, sends a JoinRequest for one channel to the stored network
 * through IrcMessages, then pops MainActivity's fragment back stack to leave the current screen.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;

import app.irc3.JoinRequest;
import app.messages.IrcMessages;
import co.zalsavik.coreirc.MainActivity;

/**
 * Click listener for CONFIRM JOIN CHANNEL.
 */
public final class JoinChannelListener implements DialogInterface.OnClickListener {

    public final String channelName;
    public final long networkId;
    public final Context context;

    public final MainActivity activity;

    public JoinChannelListener(String channelName, long networkId, Context context, MainActivity activity) {
        this.channelName = channelName;
        this.networkId = networkId;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        IrcMessages.sendCommand(new JoinRequest(channelName), networkId, context);
        // Without an activity the join is still sent, but the screen stays.
        if(activity != null){
            activity.getSupportFragmentManager().popBackStack();
        }
    }
}
