/*
 * Handles clicks on the server editor's buttons, with kind picking the action. Saving copies the
 * host, port, password, switches and charset from the inputs into the dialog's shared server, then
 * starts ServerSaveTask. Deleting opens a confirmation whose yes button goes to
 * DialogClickListener with code 3.
 */
package app.dialogs;

import android.os.AsyncTask;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import clicks.DialogClickListener;

import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;

import app.irc.ServerConfig;

import i2.AppUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Handles the server editor's buttons: 0 cancels, 1 asks to delete, anything else saves.
 */
public final class ServerEditorClickListener implements View.OnClickListener {
    public final int kind;
    public final ServerEditorDialog dialog;

    public ServerEditorClickListener(ServerEditorDialog dialog, int kind) {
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
                AlertDialog.Builder builder = new AlertDialog.Builder(dialog.getActivity());
                builder.setMessage(R.string.confirm_delete_server);
                builder.setPositiveButton(R.string.yes, new DialogClickListener(3, this));
                builder.setNegativeButton(R.string.no, null);
                builder.create().show();
                return;
            }

            default: {
                ServerConfig server = dialog.server;

                // With no server tied to a network nothing is saved and the user is asked to
                // retry.
                if (server == null || server.network == null) {
                    dialog.showSnackbar(dialog.getResources().getString(R.string.invalid_state_try_again));
                    return;
                }

                String portText;
                int    port;

                server.host = AppUtils.getTrimmedText(dialog.text_Host);

                portText  = AppUtils.getTrimmedText(dialog.text_Port);
                // The port defaults to 6667, or 6697 when secure is on, and typed text overrides
                // both. "7000" gives 7000, while "" or "abc" throws NumberFormatException and
                // keeps the default.
                port      = 6667;

                if (dialog.switch_Secure.isChecked()) {
                    port = 6697;
                }

                try {
                    port = Integer.parseInt(portText);
                } catch (NumberFormatException ignored) {

                }

                dialog.server.port = port;
                dialog.server.password = AppUtils.getTrimmedText(dialog.text_Password);
                dialog.server.ssl = dialog.switch_Secure.isChecked();
                dialog.server.networkDefault = dialog.switch_Default.isChecked();

                // The chosen label is looked up in the display array, and the same index is taken
                // from MainActivity.charsetNames. An unmatched label leaves characterSet as it
                // was.
                List<String> charsetList    = Arrays.asList(dialog.getResources().getStringArray(R.array.charset_names));
                int          index          = AppUtils.indexOfIgnoreCase(0, dialog.autoComplete_CharacterSet.getText().toString(), charsetList);

                if (index > -1) {
                    dialog.server.characterSet = MainActivity.charsetNames[index];
                }

                // The save runs on the thread pool so the duplicate check and the write stay off
                // the UI thread.
                new ServerSaveTask(dialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                return;
            }
        }
    }
}
