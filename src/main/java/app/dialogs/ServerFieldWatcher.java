/*
 * Keeps the server editor's server in step with its host and port fields on every edit. After each
 * edit it asks ServerEditorDialog.updateDoneState to refresh the done button.
 */
package app.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

import app.irc.ServerConfig;

/**
 * Copies the server editor's host (kind 0) or port (any other kind) into the server.
 */
public final class ServerFieldWatcher implements TextWatcher {
    public final int kind;
    public final ServerEditorDialog dialog;

    public ServerFieldWatcher(ServerEditorDialog dialog, int kind) {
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
                ServerConfig server = dialog.server;

                if (server != null) {
                    // The host is stored trimmed, so surrounding spaces never reach the saved
                    // host.
                    server.host = s.toString().trim();
                }

                // Called whether or not a server is set.
                ServerEditorDialog.updateDoneState(dialog);
                return;
            }

            default:
                // Nothing is stored while no server is set.
                if (dialog.server != null) {
                    String text = s.toString().trim();

                    // Clearing the field keeps the last port rather than resetting it. "7000" sets
                    // 7000 and "abc" sets 6667.
                    if (text.length() > 0) {
                        ServerConfig server = dialog.server;
                        // text that is not a number falls back to port 6667
                        int          port   = 6667;

                        try {
                            port = Integer.parseInt(text);
                        } catch (NumberFormatException ignored) {
                        }

                        server.port = port;
                    }
                }

                ServerEditorDialog.updateDoneState(dialog);
                return;
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }
}
