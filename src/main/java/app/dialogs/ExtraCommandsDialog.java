/*
 * Bottom sheet for a network's extra commands and server reply number. onCreateView binds the two
 * inputs and the done button. DialogShowListener kind 1 fills them from MainActivity.autoCommands
 * when the sheet is shown.
 */
package app.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import alert.ViewClickListener;

import co.zalsavik.coreirc.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public class ExtraCommandsDialog extends BottomSheetDialogFragment {

    public TextInputEditText commandsInput;
    public TextInputEditText replyInput;

    /**
     * Key used to find this network's commands in MainActivity.autoCommands; it must be set before
     * the sheet is shown.
     */
    public long networkId;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View           view    = layoutInflater.inflate(R.layout.dialog_extra_commands, viewGroup, false);
        MaterialButton doneBtn;

        commandsInput   = view.findViewById(R.id.text_input_extra_commands);
        replyInput      = view.findViewById(R.id.text_input_server_reply);
        doneBtn         = view.findViewById(R.id.button_extra_commands_done);

        // Done clicks are handled by ViewClickListener with code 4 and this dialog.
        doneBtn.setOnClickListener(new ViewClickListener(4, this));

        return view;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedState) {
        Dialog dialog = super.onCreateDialog(savedState);

        dialog.setOnShowListener(new DialogShowListener(this, 1));

        return dialog;
    }

}
