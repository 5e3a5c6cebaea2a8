/*
 * Bottom-sheet editor for one channel's name and password. onCreateView binds the views and
 * attaches ChannelFieldWatcher and ChannelEditorClickListener, which read and write the public
 * channel field. onCreateDialog adds a DialogShowListener that fills the inputs once the sheet is
 * shown. Callers set channel before showing, and also host if a list should update.
 * ChannelEditorTask brackets its work with setBusy and reports errors through showMessage.
 */
package app.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import app.irc.Channel;
import app.irc.handler.EditorHost;

import co.zalsavik.coreirc.R;
import co.zalsavik.coreirc.editors.NetworkEditorActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

public class ChannelEditorDialog extends BottomSheetDialogFragment {
    public static final int DEFAULT_MODE = 0;

    /**
     * Receives list updates after a save or delete. ChannelEditorTask casts it to
     * NetworkEditorActivity and skips the update when it is null.
     */
    public EditorHost host;

    public TextInputEditText nameInput;
    public TextInputEditText passwordInput;
    public ProgressBar       progressBar;

    public MaterialButton cancelButton;
    public MaterialButton doneButton;
    public MaterialButton deleteButton;

    /**
     * The channel being edited, shared by the watchers, the click listener, the show listener and
     * the task. It is changed in place as the user types.
     */
    public Channel         channel;

    /**
     * Disables the inputs and shows the progress bar while a task runs, and reverts that after.
     */
    public static void setBusy(ChannelEditorDialog dialog, boolean busy) {
        dialog.nameInput.setEnabled(!busy);
        dialog.passwordInput.setEnabled(!busy);

        dialog.progressBar.setVisibility(busy ? View.VISIBLE : View.INVISIBLE);
        dialog.cancelButton.setVisibility(busy ? View.INVISIBLE : View.VISIBLE);
        dialog.doneButton.setVisibility(busy ? View.INVISIBLE : View.VISIBLE);
        // Delete stays hidden for a channel whose id is 0 or less, even when the dialog is not
        // busy.
        dialog.deleteButton.setVisibility(busy || dialog.channel.id <= 0 ? View.INVISIBLE : View.VISIBLE);
    }

    public final void showMessage(String message) {
        // The hosting context must be a NetworkEditorActivity. When the fragment is detached or
        // its view is gone, the message is dropped.
        NetworkEditorActivity activity = (NetworkEditorActivity) getContext();

        if (activity != null) {
            View v = getView();

            if (v != null) {
                Snackbar snackbar = Snackbar.make(v, message, Snackbar.LENGTH_LONG);
                // Red text marks the message as an error.
                snackbar.setTextColor(Color.RED);
                snackbar.show();
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_channel_editor, container, false);

        nameInput       = view.findViewById(R.id.text_input_channel_name);
        passwordInput   = view.findViewById(R.id.text_input_channel_password);
        progressBar     = view.findViewById(R.id.progress_bar_channel_editor);

        cancelButton    = view.findViewById(R.id.button_channel_editor_cancel);
        deleteButton    = view.findViewById(R.id.button_channel_editor_delete);
        doneButton      = view.findViewById(R.id.button_channel_editor_done);

        // Watcher kinds 0 and 1 copy the name and password into channel on each edit. Kind 0 also
        // enables done only for a valid channel name.
        nameInput.addTextChangedListener(new ChannelFieldWatcher(this, 0));
        passwordInput.addTextChangedListener(new ChannelFieldWatcher(this, 1));

        // Kinds 0, 1 and 2 select cancel, save and delete-confirm in ChannelEditorClickListener.
        cancelButton.setOnClickListener(new ChannelEditorClickListener(this, 0));

        doneButton.setOnClickListener(new ChannelEditorClickListener(this, 1));

        deleteButton.setOnClickListener(new ChannelEditorClickListener(this, 2));

        return view;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedState) {
        Dialog dialog = super.onCreateDialog(savedState);

        // DialogShowListener kind 0 fills the inputs from channel when the sheet is shown.
        dialog.setOnShowListener(new DialogShowListener(this, 0));

        return dialog;
    }
}
