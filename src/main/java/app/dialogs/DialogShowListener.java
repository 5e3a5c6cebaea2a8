/*
 * Each branch casts the held fragment to its type and checks that its view or context and its data
 * are present. Only then does it copy the model into the inputs and set the button states;
 * otherwise the fields stay as inflated.
 */
package app.dialogs;

import android.content.DialogInterface;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.irc.AutoCommand;
import app.irc.ServerConfig;
import app.irc.Channel;

import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;

import i2.AppUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Fills a dialog's inputs once it is shown: 0 for the channel editor, 1 for the extra commands
 * dialog, anything else for the server editor.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final BottomSheetDialogFragment dialog;

    public DialogShowListener(BottomSheetDialogFragment dialog, int kind) {
        this.kind   = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        switch (kind) {
            case 0: {
                ChannelEditorDialog channelDialog = (ChannelEditorDialog) dialog;

                if (channelDialog.getView() != null && channelDialog.channel != null) {
                    Channel channel = channelDialog.channel;
                    // Setting the text fires ChannelFieldWatcher, which writes the same values
                    // back into the channel and sets the done button from the name.
                    channelDialog.nameInput.setText(channel.name);
                    channelDialog.passwordInput.setText(channelDialog.channel.password);
                    // Delete is offered only for a channel with a positive id.
                    channelDialog.deleteButton.setEnabled(channelDialog.channel.id > 0);
                    channelDialog.deleteButton.setVisibility(channelDialog.channel.id > 0 ? View.VISIBLE : View.INVISIBLE);
                }
                return;
            }

            case 1: {
                ExtraCommandsDialog extraDialog = (ExtraCommandsDialog) dialog;

                // Any context other than MainActivity, including null, leaves both inputs empty.
                if (extraDialog.getContext() instanceof MainActivity) {
                    AutoCommand autoCommand;
                    MainActivity activity = (MainActivity) extraDialog.getContext();
                    long networkId = extraDialog.networkId;

                    // Commands are looked up by the dialog's network id; with no entry the inputs
                    // stay empty.
                    if (activity.autoCommands.containsKey(networkId)) {
                        autoCommand = (AutoCommand) activity.autoCommands.get(networkId);
                    } else {
                        autoCommand = null;
                    }

                    if (autoCommand != null) {
                        extraDialog.commandsInput.setText(autoCommand.commands);
                        extraDialog.replyInput.setText(String.valueOf(autoCommand.numericReply));
                        // Cursors go to the end of the filled text.
                        extraDialog.commandsInput.setSelection(extraDialog.commandsInput.getText().length());
                        extraDialog.replyInput.setSelection(extraDialog.replyInput.getText().length());
                    }
                }

                return;
            }

            default: {
                ServerEditorDialog fragment = (ServerEditorDialog) dialog;

                if (fragment.getView() != null && fragment.server != null) {
                    ServerConfig serverConfig = fragment.server;
                    fragment.text_Host.setText(serverConfig.host);

                    // A port of 0 or less leaves the port field empty rather than showing it.
                    if (serverConfig.port > 0) {
                        fragment.text_Port.setText(String.valueOf(serverConfig.port));
                    }

                    fragment.text_Password.setText(serverConfig.password);
                    // Display labels and stored charset names are parallel arrays. The index of
                    // characterSet among charsetNames, found with AppUtils.indexOfIgnoreCase,
                    // picks the label at the same index. For example, a match at index 2 shows the
                    // third label.
                    List<String> charsetList    = Arrays.asList(fragment.getResources().getStringArray(R.array.charset_names));
                    List<String> charsetValues  = Arrays.asList(MainActivity.charsetNames);
                    int          index          = AppUtils.indexOfIgnoreCase(0, serverConfig.characterSet, charsetValues);

                    // An index of -1, or one past the end of the labels, leaves the charset field
                    // as it was. Passing false sets the text without filtering, so no suggestion
                    // list opens.
                    if (index > -1 && index < charsetList.size()) {
                        fragment.autoComplete_CharacterSet.setText(charsetList.get(index), false);
                    }

                    fragment.switch_Secure.setChecked(serverConfig.ssl);
                    fragment.switch_Default.setChecked(serverConfig.networkDefault);
                    // Done starts enabled only with a nonblank host and a positive port.
                    fragment.button_Done.setEnabled(serverConfig.host != null && serverConfig.host.trim().length() > 0 && serverConfig.port > 0);
                    // Delete is shown and enabled only for a server with a positive id.
                    fragment.button_Delete.setVisibility(serverConfig.id > 0 ? View.VISIBLE : View.INVISIBLE);
                    fragment.button_Delete.setEnabled(serverConfig.id > 0);
                }
                return;
            }
        }
    }
}
