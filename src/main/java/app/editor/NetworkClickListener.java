/*
 * Handles three kinds of click in the network editor: mode 0 opens the server editor for a new
 * server, mode 1 opens the channel editor for a new channel, and any other mode opens the identity
 * editor for the identity named in the identity field. New servers and channels are attached to a
 * stored network. For an unsaved network, the click first saves it and hands NetworkSaveTask a
 * DeferredAction pointing back to this listener, which opens the right editor once the save
 * succeeds.
 */
package app.editor;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;

import action.DeferredAction;

import co.zalsavik.coreirc.R;
import co.zalsavik.coreirc.editors.IdentityEditorActivity;
import co.zalsavik.coreirc.editors.NetworkEditorActivity;

import app.irc.Network;
import app.irc.ServerConfig;
import app.irc.Identity;
import app.irc.Channel;

public final class NetworkClickListener implements View.OnClickListener {
    public final int mode;
    public final NetworkEditorActivity activity;

    public NetworkClickListener(NetworkEditorActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int mode = this.mode;
        NetworkEditorActivity activity = this.activity;

        switch (mode) {
            case 0: {
                Network network = activity.network;
                // An ID above 0 means the network has already been stored, so the editor can open
                // at once.
                if (network != null && network.id > 0) {
                    ServerConfig server = new ServerConfig();
                    server.network = network;
                    NetworkEditorActivity.showServerEditor(activity, server);
                }
                else {
                    // Code 23 tells NetworkSaveTask to open the server editor after a successful
                    // save.
                    activity.saveNetwork(true, false,
                    new DeferredAction(23, this));
                }
                return;
            }
            case 1: {
                Network network = activity.network;
                if (network != null && network.id > 0) {
                    Channel channel = new Channel();
                    channel.network = network;
                    NetworkEditorActivity.showChannelEditor(activity, channel);
                }
                else {
                    // Code 24 falls into NetworkSaveTask's default branch, which opens the channel
                    // editor.
                    activity.saveNetwork(true, false,
                    new DeferredAction(24, this));
                }
                return;
            }
            default: {
                String identityText = activity.identityInput.getText().toString();

                ArrayAdapter adapter = (ArrayAdapter) activity
                        .identityInput.getAdapter();

                Identity profileToEdit = null;
                // The typed text is matched against each item's toString, ignoring case; the first
                // match wins.
                for (int i = 0; i < adapter.getCount(); i++)
                {
                    Identity identity = (Identity) adapter.getItem(i);
                    if (identity.toString().equalsIgnoreCase(identityText)) {
                        profileToEdit = identity;
                        break;
                    }
                }

                // If nothing matches, or the match has no positive ID, an error snackbar is shown
                // instead of opening the editor.
                if (profileToEdit != null && profileToEdit.id > 0) {
                    Intent intent = new Intent(activity, IdentityEditorActivity.class);
                    intent.putExtra("identityId", profileToEdit.id);
                    activity.startActivity(intent);
                }
                else {
                    activity.showSnackbar(activity.getResources()
                            .getString(R.string.cannot_edit_identity));
                }
                return;
            }
        }
    }
}
