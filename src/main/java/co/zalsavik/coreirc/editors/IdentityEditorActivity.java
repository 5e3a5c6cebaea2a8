/*
 * Edits one IRC identity and saves it in the background: names, nickname priorities, auto-identify
 * settings and kick, part and quit messages. onCreate binds the views and wires the fields to
 * dispatcher objects by action code. It then lays out the form for the current auth type and, for
 * a non-negative identityId, starts a DbLoadTask. updateAuthFieldVisibility decides which auth
 * fields show and seeds defaults and a random nickname for a new identity. saveIdentity copies the
 * form into the shared identity field, validates it and hands it to an IdentitySaveTask, counting
 * requests made while one runs. The PEM picker goes through a file chooser whose result fills the
 * path field.
 */
package co.zalsavik.coreirc.editors;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.editor.IdentityEditorClickListener;
import app.editor.IdentitySaveTask;

import listeners.ItemClickDispatcher;
import app.ui.listeners.TextWatcherDispatcher;

import app.ui.lists.NicknameAdapter;
import app.ui.lists.NicknameListener;

import app.irc.Identity;

import app.storage.DbLoadTask;
import app.storage.IrcDatabaseHelper;

import toggles.OnCheckedChangeDispatcher;

import i2.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Edits one Identity; an identityId of -1 or any value up to 0 means a new, unsaved identity.
 */
public class IdentityEditorActivity extends AppCompatActivity implements NicknameListener {

    /**
     * Action code handed to IdentityEditorClickListener for the add-nickname button; the PEM
     * button uses 1.
     */
    public static final int ADD_NICKNAME = 0;

    /**
     * -1 means no id was passed in; saveIdentity treats any value up to 0 as new, while onCreate
     * starts a load for any value from 0 up.
     */
    public long identityId = -1;
    /**
     * Raised by saveIdentity when a save is requested while the previous IdentitySaveTask is still
     * running; this class only increments it.
     */
    public int queuedSaves = 0;
    /**
     * When set, saveIdentity writes even an identity whose id is positive; without it, such an
     * identity is never saved from here.
     */
    public boolean forceSave = false;
    /**
     * Read in onCreate; until then it is 0, and updateNicknameListHeight would compute zero-height
     * rows.
     */
    public float density = 0;
    /**
     * Read by onRequestPermissionsResult, which opens the chooser once request 1001 is granted and
     * then clears it.
     */
    public boolean pendingFilePick;

    public TextInputEditText identityNameInput;
    public TextInputEditText realNameInput;
    public TextInputEditText identInput;
    public TextInputEditText nicknameInput;
    public MaterialButton addNicknameButton;
    public MaterialButton selectPemButton;
    public SwitchMaterial autoIdentifySwitch;
    public View autoIdentifyLayout;
    public AutoCompleteTextView authTypesInput;
    public TextInputEditText nickservCommandInput;
    public TextInputEditText nickservServiceInput;
    public TextInputEditText saslAccountInput;
    public TextInputEditText autoIdentifyPasswordInput;
    public TextInputEditText pemFilePathInput;
    public TextInputLayout nickservCommandLayout;
    public TextInputLayout nickservServiceLayout;
    public TextInputLayout autoIdentifyPasswordLayout;
    public TextInputLayout pemFilePathLayout;
    public TextInputLayout saslAccountLayout;
    public TextInputEditText kickReasonInput;
    public TextInputEditText partReasonInput;
    public TextInputEditText quitReasonInput;
    public RecyclerView nicknameList;

    /**
     * Created by saveIdentity if still null; its nickname keys also decide whether
     * updateAuthFieldVisibility seeds a random nickname.
     */
    public Identity identity;
    public DbLoadTask loadTask;
    public IdentitySaveTask saveTask;
    public IrcDatabaseHelper databaseHelper;

    /**
     * Enables or disables ten inputs together while work is in progress; the PEM path, auth type
     * and kick, part and quit fields are not in the list and keep their state.
     */
    public static void setFieldsEnabled(IdentityEditorActivity editor, boolean isBusy) {
        View[] fields = {
            editor.identityNameInput,
            editor.realNameInput, editor.identInput, editor.nicknameInput, editor.addNicknameButton,
                editor.autoIdentifySwitch, editor.nickservCommandInput, editor.nickservServiceInput,
                editor.saslAccountInput, editor.autoIdentifyPasswordInput
        };
        for (int i = 0; i < fields.length; i++) {
            fields[i].setEnabled(! isBusy);
        }
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        databaseHelper = new IrcDatabaseHelper(this);
        // The theme is applied before setContentView so the inflated views pick it up.
        MainActivity.applyTheme(this);
        setContentView(R.layout.activity_identity_editor);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        final View appBarLayout = findViewById(R.id.app_bar_layout);
        // Top padding equal to the status bar height keeps the app bar below the status bar.
        appBarLayout.setPadding(0, MainActivity.getStatusBarHeight(this), 0, 0);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing extras or a missing key leave identityId at -1, the new-identity value.
            identityId = extras.getLong("identityId", -1);
        }

        identityNameInput = findViewById(R.id.text_input_identity_name);
        realNameInput = findViewById(R.id.text_input_real_name);
        identInput = findViewById(R.id.text_input_ident);
        nicknameInput = findViewById(R.id.text_input_nickname);
        addNicknameButton = findViewById(R.id.button_add_nickname);

        selectPemButton = findViewById(R.id.button_select_pem_file);
        autoIdentifySwitch = findViewById(R.id.switch_auto_ident);
        autoIdentifyLayout = findViewById(R.id.layout_auto_identify);

        authTypesInput = findViewById(R.id.autocomplete_auth_types);

        nickservCommandInput = findViewById(R.id.text_input_nickserv_command);
        nickservServiceInput = findViewById(R.id.text_input_nickserv_service);
        saslAccountInput = findViewById(R.id.text_input_sasl_account);
        autoIdentifyPasswordInput = findViewById(R.id.text_input_auto_identify_password);
        pemFilePathInput = findViewById(R.id.text_input_pem_file_path);

        nickservCommandLayout = findViewById(R.id.text_input_layout_nickserv_command);
        nickservServiceLayout = findViewById(R.id.text_input_layout_nickserv_service);
        autoIdentifyPasswordLayout = findViewById(R.id.text_input_layout_auto_identify_password);
        saslAccountLayout = findViewById(R.id.text_input_layout_sasl_account);
        pemFilePathLayout = findViewById(R.id.text_input_layout_pem_file_path);

        kickReasonInput = findViewById(R.id.text_input_kick_reason);
        partReasonInput = findViewById(R.id.text_input_part_reason);
        quitReasonInput = findViewById(R.id.text_input_quit_reason);
        nicknameList = findViewById(R.id.recycler_view_nickname_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        nicknameList.setHasFixedSize(true);
        nicknameList.setLayoutManager(layoutManager);

        // updateAuthFieldVisibility compares the chosen label against literal names, so these
        // array entries must match them, ignoring case.
        ArrayAdapter<String> authTypesAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.auto_identify_auth_types));
        authTypesInput.setAdapter(authTypesAdapter);

        // One shared watcher serves all eight listed fields; the nickname entry and the reason
        // inputs are not watched.
        final TextWatcherDispatcher textWatcher = new TextWatcherDispatcher(this);
        TextInputEditText[] fieldsToWatch = {
            identityNameInput,
            realNameInput, identInput, nickservCommandInput, nickservServiceInput,
                saslAccountInput, autoIdentifyPasswordInput, pemFilePathInput
        };
        for (int i = 0; i < fieldsToWatch.length; i++) {
            final TextInputEditText field = fieldsToWatch[i];
            field.addTextChangedListener(textWatcher);
        }

        addNicknameButton.setOnClickListener(new IdentityEditorClickListener(this, ADD_NICKNAME));
        selectPemButton.setOnClickListener(new IdentityEditorClickListener(this, 1));
        autoIdentifySwitch.setOnCheckedChangeListener(new OnCheckedChangeDispatcher(
                3, this)
        );

        authTypesInput.setOnItemClickListener(new ItemClickDispatcher(this, 1));
        // Runs once before any load, so the form starts with defaults, a nickname and the field
        // set for the current auth type.
        updateAuthFieldVisibility();

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Only the exact -1 sentinel gets the new-identity title; other values leave the title
            // untouched.
            if (identityId == -1) {
                actionBar.setTitle(R.string.new_identity);
            }
        }

        density = getResources().getDisplayMetrics().density;
        // Any id from 0 upward starts a load; a task that is still running is not restarted.
        if (identityId > -1) {
            if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                loadTask = new DbLoadTask(2, this);
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Shows a string resource as a long, red-text snackbar on the form's scroll view; used for
     * validation and file-picking errors.
     */
    public final void showSnackbar(int resourceId) {
        final View coordView = findViewById(R.id.scroll_view_identity_editor);
        final Snackbar snackbar = Snackbar.make(coordView, coordView.getResources()
                         .getText(resourceId), Snackbar.LENGTH_LONG);
        snackbar.setTextColor(Color.RED);
        snackbar.show();
    }

    /**
     * Gives every nickname row 56dp, rounded to pixels: at density 2.0 each row is (int)(112 +
     * 0.5) = 112 px, so 3 nicknames give 336 px. Without an adapter the height falls back to
     * WRAP_CONTENT, and it is written only into layout params that already exist.
     */
    public final void updateNicknameListHeight() {
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (nicknameList.getAdapter() != null) {
            int nickCount = nicknameList.getAdapter().getItemCount();
            height = nickCount * (int) (56 * density + .5f);
        }
        if (nicknameList.getLayoutParams() != null) {
            nicknameList.getLayoutParams().height = height;
        }
    }

    public final void updateAuthFieldVisibility() {
        // The whole auto-identify block follows the switch, independent of the auth type handled
        // below.
        autoIdentifyLayout.setVisibility((autoIdentifySwitch.isChecked() ? View.VISIBLE : View.GONE));
        
        // For a new identity (id up to 0), blank fields get fixed defaults; text the user typed is
        // never overwritten.
        if (identityId <= 0) {
            if (AppUtils.isBlank(identityNameInput.getText())) {
                identityNameInput.setText("New Identity");
            }
            if (AppUtils.isBlank(kickReasonInput.getText())) {
                kickReasonInput.setText("Bye.");
            }
            if (AppUtils.isBlank(partReasonInput.getText())) {
                partReasonInput.setText("CoreIRC terminated.");
            }
            if (AppUtils.isBlank(quitReasonInput.getText())) {
                quitReasonInput.setText("CoreIRC for Android - www.chatapp.example");
            }
        }

        // While no identity is loaded or it has no nickname keys, each call installs a new adapter
        // holding one random nickname at rank 1, replacing whatever adapter was there.
        if (identity == null || identity.sortedKeys().size() == 0) {
            Map<String,Integer> names = new HashMap<String, Integer>();
            names.put(Identity.generateRandomNick(), 1);
            NicknameAdapter adapter = new NicknameAdapter(this, names);
            adapter.listener = this;
            nicknameList.setAdapter(adapter);
        }
        
        // The PEM button is hidden first and shown again only for SASL External below.
        selectPemButton.setVisibility(View.GONE);
        final String authTypeString = authTypesInput.getText().toString();

        // Labels match ignoring case, so "sasl plain" counts as SASL Plain.
        if ("Standard NickServ".equalsIgnoreCase(authTypeString) ){
            nickservServiceLayout.setVisibility(View.VISIBLE);
            nickservCommandLayout.setVisibility(View.VISIBLE);
            saslAccountLayout.setVisibility(View.GONE);
            autoIdentifyPasswordLayout.setVisibility(View.VISIBLE);
            pemFilePathLayout.setVisibility(View.GONE);
        } else {
            // Any label other than the four known ones hides only the NickServ fields and leaves
            // the SASL account, password and PEM path layouts as they were.
            nickservServiceLayout.setVisibility(View.GONE);
            nickservCommandLayout.setVisibility(View.GONE);
            if ("SASL Plain".equalsIgnoreCase(authTypeString) ||
                             "SASL SCRAM-SHA-256".equalsIgnoreCase(authTypeString)) {
                saslAccountLayout.setVisibility(View.VISIBLE);
                autoIdentifyPasswordLayout.setVisibility(View.VISIBLE);
                pemFilePathLayout.setVisibility(View.GONE);
            } else if ("SASL External".equalsIgnoreCase(authTypeString)) {
                saslAccountLayout.setVisibility(View.GONE);
                autoIdentifyPasswordLayout.setVisibility(View.GONE);
                pemFilePathLayout.setVisibility(View.VISIBLE);
                selectPemButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Request code 8001 ties the chooser's result to onActivityResult; the MIME type limits the
     * picker to PEM files.
     */
    public final void openPemFileChooser() {
        final Intent pemChooser = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        pemChooser.setType("application/x-pem-file");
        final String prompt = getResources().getString(R.string.select_a_file);
        Intent fileChooser = Intent.createChooser(pemChooser, prompt);
        startActivityForResult(fileChooser, 8001);
    }

    @Override public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8001) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a successful pick is handled, so a cancel changes nothing; the content Uri
                // is turned into a file path, and a blank path shows an error instead of filling
                // the field.
                final Uri selectedFile = data.getData();
                final String path = AppUtils.getFilePath(this, selectedFile, false);
                if (!AppUtils.isStringBlank(path)) {
                    pemFilePathInput.setText(path);
                } else {
                    showSnackbar(R.string.pem_unable_to_determine_filepath);
                }
            }
        }
    }

    @Override public final void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                        final int[] grantResults) {
        // 1001 is the file-permission request; other codes go only to the superclass.
        final boolean shouldHandleFilePermission = requestCode == 1001;
            if (shouldHandleFilePermission) {
                // An empty results array, as when the request is interrupted, counts as denied.
                final boolean receivedPermission = grantResults.length > 0
                          && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (receivedPermission) {
                    if (pendingFilePick) {
                        openPemFileChooser();
                        // The flag is cleared only after a granted request; a denial leaves it
                        // set.
                        pendingFilePick = false;
                    }
                } else {
                    showSnackbar(R.string.pem_file_permission);
                }
            }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The first flag also decides whether validation errors are shown; the second leaves the
     * editor after the save, or when validation stops it.
     */
    public final void saveIdentity(boolean showErrors,
                    boolean finishAfterSave) {
        // Only a new identity (id up to 0) or a forced save is written; otherwise the call returns
        // without reading the form.
        if (identityId <= 0 || forceSave) {
            if (identity == null) {
                identity = new Identity();
            }
            final String defaultName = getResources().getString(R.string.new_identity_default);
            // Blank text falls back to the given default: the name to a resource string, the
            // NickServ service and command to "NickServ" and "IDENTIFY", and every other field to
            // null.
            identity.name = AppUtils.getTextOrDefault(identityNameInput.getText(), defaultName, true);
            identity.realName = AppUtils.getTextOrDefault(realNameInput.getText(), null, true);
            identity.ident = AppUtils.getTextOrDefault(identInput.getText(), null, true);
            // The ranks are copied into a new map so later list edits do not change the identity
            // being saved; with no adapter, the old priorities stay.
            identity.priorities = (nicknameList.getAdapter() != null)
                                          ? new HashMap<>(((NicknameAdapter) nicknameList.getAdapter()).nicknameRanks) :
                                                    identity.priorities;
            identity.autoIdentify = autoIdentifySwitch.isChecked();
            identity.authType = authTypesInput.getText().toString();
            identity.nickservService = AppUtils.getTextOrDefault(
                            nickservServiceInput.getText(), "NickServ", true);
            identity.nickservCommand = AppUtils.getTextOrDefault(nickservCommandInput.getText(),
                            "IDENTIFY", true);
            identity.password = AppUtils.getTextOrDefault(
                            autoIdentifyPasswordInput.getText(), null, true);
            identity.account = AppUtils.getTextOrDefault(saslAccountInput.getText(), null, true);
            identity.pemFilePath = AppUtils.getTextOrDefault(pemFilePathInput.getText(), null, true);
            identity.kickReason = AppUtils.getTextOrDefault(kickReasonInput.getText(), null, true);
            identity.partReason = AppUtils.getTextOrDefault(partReasonInput.getText(), null, true);
            identity.quitReason = AppUtils.getTextOrDefault(quitReasonInput.getText(), null, true);

            // The save is refused when the name or the nickname keys are empty.
            if (AppUtils.isStringBlank(identity.name) || identity.sortedKeys().size() == 0) {
                // finishAfterSave still navigates up when validation fails, so the incomplete
                // identity is dropped without a save.
                if (finishAfterSave) {
                    NavUtils.navigateUpFromSameTask(this);
                }
                if (showErrors) {
                    showSnackbar(R.string.identity_name_and_nickname_required);
                }
                return;
            }

            // At most one IdentitySaveTask runs at a time; a request during a running save only
            // raises queuedSaves and starts nothing.
            if (saveTask != null && saveTask.getStatus() != AsyncTask.Status.FINISHED) {
                queuedSaves++;
            } else {
                saveTask = new IdentitySaveTask(this, finishAfterSave,
                                     showErrors);
                saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    @Override public final boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button saves quietly and leaves; with no valid name or nickname, it
                // leaves without saving.
                saveIdentity(false, true);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
