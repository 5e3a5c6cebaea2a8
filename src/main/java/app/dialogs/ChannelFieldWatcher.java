/*
 * Keeps the editor's channel in step with its name and password fields on every edit. This
 * includes the setText calls that DialogShowListener makes on show. The name edits also decide
 * whether the done button is enabled.
 */
package app.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

import app.irc.Channel;

/**
 * Copies the channel editor's name (kind 0) or password (any other kind) into the channel.
 */
public final class ChannelFieldWatcher implements TextWatcher {
    public final int kind;
    public final ChannelEditorDialog dialog;

    public ChannelFieldWatcher(ChannelEditorDialog dialog, int kind) {
        this.kind   = kind;
        this.dialog = dialog;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (kind) {
            case 0: {
                Channel channel = dialog.channel;

                // With no channel set, the edit is ignored and the done button keeps its state.
                if (channel != null) {
                    // Stores the raw text; trimming happens only when done is clicked.
                    channel.name = s.toString();

                    // Example: "#chat" and "&x" enable done, while "chat", "#a b", "#a,b" and ""
                    // disable it.
                    String name = dialog.channel.name;

                    // a channel name has no spaces or commas and starts with & or #
                    dialog.doneButton.setEnabled(
                            name != null && name.length() != 0 &&
                                    name.indexOf(' ') <= -1 && name.indexOf(',') <= -1 &&
                                    (name.startsWith("&") || name.startsWith("#"))
                    );
                }
                return;
            }

            default: {
                Channel channel = dialog.channel;

                if (channel != null) {
                    channel.password = s.toString();
                }
                return;
            }
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }
}
