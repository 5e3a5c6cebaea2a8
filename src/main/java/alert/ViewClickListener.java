package alert;

import android.view.View;

import app.dialogs.ExtraCommandsDialog;
import app.irc.AutoCommand;

import co.zalsavik.coreirc.MainActivity;

import i2.AppUtils;

/**
 * Kind 4: Done of the extra commands dialog; stores the commands and the numeric reply to wait for
 * under the dialog's entry, saves them and closes the dialog.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ViewClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // The target must be an ExtraCommandsDialog, or the cast throws before anything is saved.
        ExtraCommandsDialog dialog = (ExtraCommandsDialog) this.target;
        // Outside MainActivity nothing is stored, but the dialog still closes below.
        if (dialog.getContext() instanceof MainActivity) {
            MainActivity activity = (MainActivity) dialog.getContext();
            AutoCommand autoCommand = new AutoCommand();
            autoCommand.commands = dialog.commandsInput.getText().toString();
            // The reply text is trimmed first so that surrounding spaces do not stop it from
            // parsing.
            autoCommand.numericReply = AppUtils.parseIntOrZero(dialog.replyInput.getText().toString().trim());
            activity.autoCommands.put(dialog.networkId, autoCommand);
            activity.saveAutoCommands();
        }
        dialog.dismiss();
    }
}
