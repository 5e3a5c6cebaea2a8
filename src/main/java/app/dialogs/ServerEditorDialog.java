/*
 * Bottom sheet fragment for entering a server's host, port, password, character set and two
 * switches. onCreateView inflates the layout, stores each view in a public field, preselects the
 * first character set and attaches listener objects to the host and port fields and the three
 * buttons; each listener receives this fragment and an integer. The static updateDoneState and
 * setLoading act on a fragment passed in: they read its server field and change the bound views,
 * so they must run only after onCreateView. showSnackbar reports a message in red on the sheet's
 * root view.
 */
package app.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

import co.zalsavik.coreirc.R;
import co.zalsavik.coreirc.editors.NetworkEditorActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;

import app.irc.ServerConfig;

import app.irc.handler.EditorHost;

/**
 * Dialog for adding, editing and deleting a server of a network.
 */
public class ServerEditorDialog extends BottomSheetDialogFragment {

    /**
     * Index of the preselected entry in the charset_names array.
     */
    public static final int INITIAL_INDEX = 0;

    public MaterialButton button_Cancel;
    public MaterialButton button_Delete;
    public MaterialButton button_Done;

    public TextInputEditText text_Host;
    public TextInputEditText text_Port;
    public TextInputEditText text_Password;
    public AutoCompleteTextView autoComplete_CharacterSet;

    public SwitchMaterial switch_Secure;
    public SwitchMaterial switch_Default;

    public ProgressBar progressBar_Loading;

    /**
     * Not assigned anywhere in this class, so it must be set from outside.
     */
    public EditorHost host;
    /**
     * Read by updateDoneState, which tolerates null, and by setLoading, which dereferences it.
     */
    public ServerConfig server;

    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        final View view = inflater.inflate(
                R.layout.dialog_server_editor,
                container,
                false
        );

        // Associate values with the corresponding views and interactive elements
        text_Host = view.findViewById(R.id.text_input_host);
        text_Port = view.findViewById(R.id.text_input_port);
        text_Password = view.findViewById(R.id.text_input_server_password);
        autoComplete_CharacterSet = view.findViewById(R.id.autocomplete_server_character_set);
        progressBar_Loading = view.findViewById(R.id.progress_bar_server_editor);
        switch_Secure = view.findViewById(R.id.switch_secure_ssl);
        switch_Default = view.findViewById(R.id.switch_set_as_default);
        button_Cancel = view.findViewById(R.id.button_server_editor_cancel);
        button_Delete = view.findViewById(R.id.button_server_editor_delete);
        button_Done = view.findViewById(R.id.button_server_editor_done);

        // The first character set of the list is preselected
        final String[] characterSetArray = getResources().getStringArray(R.array.charset_names);
        // charset_names must hold at least one entry, or reading index INITIAL_INDEX below throws.
        ArrayAdapter<String> characterSetAdapter = new ArrayAdapter<String>(
                getContext(),
                android.R.layout.simple_list_item_1,
                characterSetArray
        );
        autoComplete_CharacterSet.setAdapter(characterSetAdapter);
        // Passing false sets the text without filtering, so the dropdown does not open on its own.
        autoComplete_CharacterSet.setText(characterSetArray[INITIAL_INDEX], false);

        // Each listener receives this fragment and a different integer, so one listener class
        // serves several views.
        text_Host.addTextChangedListener(new ServerFieldWatcher(this, 0));
        text_Port.addTextChangedListener(new ServerFieldWatcher(this, 1));
        button_Cancel.setOnClickListener(new ServerEditorClickListener(this, 0));
        button_Delete.setOnClickListener(new ServerEditorClickListener(this, 1));
        button_Done.setOnClickListener(new ServerEditorClickListener(this, 2));

        return view;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The show listener is registered before the dialog is returned, so it is in place before
        // the sheet is first shown.
        dialog.setOnShowListener(new DialogShowListener(this, 2));
        return dialog;
    }

    /**
     * Launches an informative Snackbar message bubble
     *
     * @param message The message to display in the snackbar bubble
     */
    public final void showSnackbar(String message) {
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        NetworkEditorActivity activity = (NetworkEditorActivity) getContext();
        View rootView = getView();

        // getContext is null once the fragment is detached, and getView is null before
        // onCreateView or after the view is destroyed; in both cases nothing is shown.
        if (activity == null || rootView == null) return;

        Snackbar snackbar = Snackbar
                .make(
                        rootView,
                        message,
                        Snackbar.LENGTH_LONG
                );
        snackbar.setTextColor(Color.RED);
        snackbar.show();
    }

    // Done is only enabled once a host and a positive port are set
    public static void updateDoneState(ServerEditorDialog fragment) {
        // Reads the server model rather than the text fields. For example, host "  " trims to
        // length 0 and disables Done, as does port 0 or a null server.
        boolean enableDone = (fragment.server != null &&
                fragment.server.host != null &&
                fragment.server.host.trim().length() > 0 &&
                fragment.server.port > 0);

        final MaterialButton done = fragment.button_Done;
        done.setEnabled(enableDone);
    }

    /**
     * The views must already be bound by onCreateView, and server must be non-null because the Delete check
     * reads its id.
     */
    public static void setLoading(ServerEditorDialog fragment, boolean isLoading) {
        fragment.text_Host.setEnabled(!isLoading);
        fragment.text_Port.setEnabled(!isLoading);
        fragment.text_Password.setEnabled(!isLoading);
        fragment.switch_Secure.setEnabled(!isLoading);
        fragment.switch_Default.setEnabled(!isLoading);

        // INVISIBLE rather than GONE keeps each view's space, so swapping the progress bar and
        // buttons does not resize the sheet.
        int progressVisibility = isLoading ? View.VISIBLE : View.INVISIBLE;
        int controlsVisibility = isLoading ? View.INVISIBLE: View.VISIBLE;

        fragment.progressBar_Loading.setVisibility(progressVisibility);
        fragment.button_Cancel.setVisibility(controlsVisibility);
        fragment.button_Done.setVisibility(controlsVisibility);

        // Delete is only shown for an already saved server
        int deleteVisibility = (!isLoading && fragment.server.id > 0L) ? View.VISIBLE : View.INVISIBLE;
        fragment.button_Delete.setVisibility(deleteVisibility);
    }
}
