/*
 * Handles clicks on the channel editor's buttons. The kind field picks the action, as wired by
 * ChannelEditorDialog: 0 for cancel, 1 for done, 2 for delete. Saving copies the trimmed inputs
 * into the dialog's shared channel and hands it to ChannelEditorTask. Deleting first asks the user
 * to confirm.
 */
package app.dialogs;

import android.os.AsyncTask;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import clicks.DialogClickListener;

import app.irc.Channel;

import co.zalsavik.coreirc.R;

/**
 * Handles the channel editor's buttons: 0 cancels, 1 saves, anything else asks to delete.
 */
public final class ChannelEditorClickListener implements View.OnClickListener {
    public final int kind;
    public final ChannelEditorDialog dialog;

    public ChannelEditorClickListener(ChannelEditorDialog dialog, int kind) {
        this.kind   = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                dialog.dismiss();
                return;

            case 1: {
                Channel channel = dialog.channel;

                // Without a channel tied to a network there is nothing to save to, so the user is
                // asked to retry and no task starts.
                if (channel == null || channel.network == null) {
                    dialog.showMessage(dialog.getResources().getString(R.string.invalid_state_try_again));
                    return;
                }

                // Trimmed values overwrite the raw text that ChannelFieldWatcher copied in while
                // typing. A blank password is stored as null, so "  " saves no password.
                String password = dialog.passwordInput.getText().toString().trim();
                dialog.channel.name = dialog.nameInput.getText().toString().trim();

                if (password.length() > 0) {
                    password = dialog.passwordInput.getText().toString().trim();
                } else {
                    password = null;
                }

                dialog.channel.password = password;

                // Kind 0 makes the task save. It runs on the thread pool so the database write
                // stays off the UI thread.
                new ChannelEditorTask(dialog, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                return;
            }

            default: {
                FragmentActivity activity = dialog.getActivity();

                // A fragment that is no longer attached has no activity, so the click then does
                // nothing.
                if (activity != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(R.string.confirm_delete_channel);
                    // Confirming hands this listener to DialogClickListener with code 2; declining
                    // only closes the prompt.
                    builder.setPositiveButton(R.string.yes, new DialogClickListener(2, this));
                    builder.setNegativeButton(R.string.no, null);
                    builder.create().show();
                }
                return;
            }
        }
    }
}
