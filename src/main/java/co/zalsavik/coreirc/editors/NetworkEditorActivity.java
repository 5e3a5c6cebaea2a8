/*
 * Edits one IRC network: its name, startup and navigation flags, chosen identity, servers and
 * auto-join channels. onCreate opens a writable database that is closed in onDestroy and wires
 * each control to listener objects by action code. It also starts a NetworkLoadTask, which
 * onResume starts again whenever the previous one has finished. showServers and
 * showAutoJoinChannels rebuild the server and channel rows from given lists, and each row click
 * passes its item to a ClickDispatcher. saveNetwork copies the form into the network field and,
 * when the name is set, runs a NetworkSaveTask, counting requests that arrive while one is
 * running.
 */
package co.zalsavik.coreirc.editors;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;

import app.dialogs.ChannelEditorDialog;
import app.dialogs.ServerEditorDialog;

import app.editor.NetworkCheckedListener;
import app.editor.NetworkClickListener;
import app.editor.NetworkLoadTask;
import action.DeferredAction;
import app.editor.NetworkSaveTask;

import app.irc.handler.EditorHost;

import app.ui.listeners.ClickDispatcher;
import listeners.FocusChangeDispatcher;
import listeners.ItemClickDispatcher;

import app.irc.Network;
import app.irc.ServerConfig;
import app.irc.Identity;
import app.irc.Channel;

import app.storage.IrcDatabaseHelper;

import i2.AppUtils;

import java.util.List;

public class NetworkEditorActivity extends AppCompatActivity implements EditorHost {

    /**
     * Mode passed to NetworkLoadTask by both onCreate and onResume.
     */
    public static final int LOAD_IDENTITIES = 0;

    /**
     * -1 when no id was passed; saveNetwork treats any value up to 0 as a new network.
     */
    public long networkId = -1;
    /**
     * Lets saveNetwork write a network whose id is already positive; without it, such calls do
     * nothing.
     */
    public boolean forceSave;

    public Network network;

    public TextInputEditText networkNameInput;
    public SwitchMaterial autoConnectSwitch;
    public SwitchMaterial displayNavSwitch;
    public AutoCompleteTextView identityInput;
    public View addServerButton;
    public ViewGroup serverListLayout;
    public View addChannelButton;
    public ViewGroup channelListLayout;

    public NetworkLoadTask loadTask;
    public NetworkSaveTask saveTask;
    public View editIdentityButton;
    public NetworkLoadTask cachedTask;
    /**
     * Read in onCreate and used to turn 48dp row heights into pixels.
     */
    public float density = 0;
    /**
     * Counts save requests made while a NetworkSaveTask was still running; saveNetwork only
     * increments it.
     */
    public int queuedSaves = 0;
    /**
     * Opened in onCreate and closed in onDestroy, so it is usable only between the two.
     */
    public SQLiteDatabase database;

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        database = new IrcDatabaseHelper(this).getWritableDatabase();

        MainActivity.applyTheme(this);
        setContentView(R.layout.activity_network_editor);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        final View appBarLayout = findViewById(R.id.app_bar_layout);
        // Top padding equal to the status bar height keeps the app bar below the status bar.
        appBarLayout.setPadding(0, MainActivity.getStatusBarHeight(this), 0, 0);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            networkId = extras.getLong("networkId", -1);
        }

        editIdentityButton = findViewById(R.id.network_editor_edit_identity);
        networkNameInput = findViewById(R.id.text_input_network_name);
        autoConnectSwitch = findViewById(R.id.switch_auto_connect);
        displayNavSwitch = findViewById(R.id.switch_display_nav);

        identityInput = findViewById(R.id.autocomplete_identity);

        addServerButton = findViewById(R.id.view_add_server);
        addChannelButton = findViewById(R.id.view_add_channel);
        serverListLayout = findViewById(R.id.layout_server_list);
        channelListLayout = findViewById(R.id.layout_channel_list);

        // Each listener gets this activity and an action code naming the control: 0 and 1 for the
        // two switches, and 0, 1 and 2 for the add-server, add-channel and edit-identity views.
        networkNameInput.setOnFocusChangeListener(new FocusChangeDispatcher(this, 1));
        autoConnectSwitch.setOnCheckedChangeListener(new NetworkCheckedListener(this, 0));
        displayNavSwitch.setOnCheckedChangeListener(new NetworkCheckedListener(this, 1));
        addServerButton.setOnClickListener(new NetworkClickListener(this, 0));
        addChannelButton.setOnClickListener(new NetworkClickListener(this, 1));
        identityInput.setOnItemClickListener(new ItemClickDispatcher(this, 2));
        editIdentityButton.setOnClickListener(new NetworkClickListener(this, 2));

        density = getResources().getDisplayMetrics().density;

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Only the exact -1 sentinel gets the new-network title.
            if (networkId == -1) {
                actionBar.setTitle(R.string.new_network);
            }
        }

        // Identities are loaded for every network, new or not; a freshly created activity has no
        // loadTask yet, so this starts a load.
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadTask = new NetworkLoadTask(this, LOAD_IDENTITIES);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Shows a message as a long, red-text snackbar on the editor's scroll view.
     */
    public final void showSnackbar(String msg) {
        final View coordView = findViewById(R.id.scroll_view_network_editor);
        final Snackbar snackbar = Snackbar.make(coordView, msg, Snackbar.LENGTH_LONG);
        snackbar.setTextColor(Color.RED);
        snackbar.show();
    }

    public final void saveNetwork(boolean showErrors,
                 boolean finishAfterSave, DeferredAction saveCallback) {
        // Only a new network (id up to 0) or a forced save is written; otherwise nothing is read
        // or saved.
        if (networkId <= 0 || forceSave) {
            if (this.network == null) {
                network = new Network();
            }

            // Surrounding spaces are trimmed, so a name made only of spaces counts as blank below.
            network.name = networkNameInput.getText().toString().trim();
            network.connectOnStartup = autoConnectSwitch.isChecked();
            network.displayInNav = displayNavSwitch.isChecked();
            
            String identityName = identityInput.getText().toString();
            // The cast assumes the identity field's adapter holds Identity items.
            ArrayAdapter<Identity> adapter = (ArrayAdapter<Identity>) identityInput.getAdapter();

            // The typed identity text is compared, ignoring case, with each item's toString, and
            // the first match wins. With no match, network.identity keeps its previous value,
            // which is null for a new network.
            for (int i = 0; i < adapter.getCount(); i++) {
                Identity profile = adapter.getItem(i);
                if (profile.toString().equalsIgnoreCase(identityName)) {
                    network.identity = profile;
                    break;
                }
            }

            // A blank name stops the save; finishAfterSave still navigates up, so leaving via Up
            // discards the unsaved network.
            if (AppUtils.isStringBlank(network.name)) {
                if (finishAfterSave) {
                    NavUtils.navigateUpFromSameTask(this);
                }
                if (showErrors) {
                    final String prompt = getResources().getString(R.string.please_enter_network_name);
                    showSnackbar(prompt);
                }

            } else {
                // Only one NetworkSaveTask runs at a time; a request during a running save only
                // counts, and saveCallback reaches only a task that actually starts.
                if (saveTask != null && saveTask.getStatus() != AsyncTask.Status.FINISHED) {
                    queuedSaves++;
                } else {
                    saveTask = new NetworkSaveTask(this, finishAfterSave,
                                     showErrors, saveCallback);
                    saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    @Override public final boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up saves without error messages and without a callback, then leaves.
                saveNetwork(false, true, null);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Replaces all server rows with one per config, each 48dp high rounded to pixels, e.g.
     * (int)(96 + 0.5) = 96 px at density 2.0.
     */
    public final void showServers(List<ServerConfig> servers) {
        serverListLayout.removeAllViews();
        int cellHeight = (int) (48 * density + .5f);
        for (ServerConfig server : servers) {
            // The row's view id is the server id cast to int, which keeps only the low 32 bits of
            // the long.
            int id = (int) server.id;
            // Inflating without a parent drops the XML root's layout params, so the explicit
            // params below supply width and height.
            final View container = getLayoutInflater().inflate(R.layout.list_item_server, null);
            container.setId(id);
            ((TextView)container.findViewById(R.id.text_view_server_name)).setText(String.format("%s:%d", server.host, server.port));
            final View sslView = container.findViewById(R.id.image_view_server_ssl);
            // INVISIBLE rather than GONE keeps the icon's space, so rows with and without SSL line
            // up.
            sslView.setVisibility(server.ssl ? View.VISIBLE : View.INVISIBLE);

            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, cellHeight);
            container.setLayoutParams(params);

            final ClickDispatcher listener = new ClickDispatcher(this,
                            10, server);
            container.setOnClickListener(listener);
            serverListLayout.addView(container);
        }
    }

    /**
     * Opens ServerEditorDialog on the given server with the activity as its host; the tag names
     * the dialog in the fragment manager.
     */
    public static void showServerEditor(NetworkEditorActivity activity, ServerConfig server) {
        final ServerEditorDialog dialog = new ServerEditorDialog();
        dialog.server = server;
        dialog.host = activity;
        dialog.show(activity.getSupportFragmentManager(), "ServerEditorDialog");
    }

    /**
     * Rebuilds the auto-join rows the same way as showServers, labelled by channel name; taps
     * reach the dispatcher with code 11 and the channel.
     */
    public final void showAutoJoinChannels(List<Channel> channels) {
        channelListLayout.removeAllViews();
        int cellHeight = (int) (48 * density + .5f);
        for (Channel channel : channels) {
            // As for servers, only the low 32 bits of the long channel id become the view id.
            int id = (int) channel.id;
            final View container = getLayoutInflater().inflate(R.layout.list_item_autojoin_channel,
                            null);
            container.setId(id);
            ((TextView)container.findViewById(R.id.text_view_channel_name)).setText(channel.name);

            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, cellHeight);
            container.setLayoutParams(params);

            final ClickDispatcher listener = new ClickDispatcher(this,
                            11, channel);
            container.setOnClickListener(listener);
            channelListLayout.addView(container);
        }
    }

    /**
     * Opens ChannelEditorDialog on the given channel with the activity as its host.
     */
    public static void showChannelEditor(NetworkEditorActivity activity, Channel channel) {
        final ChannelEditorDialog dialog = new ChannelEditorDialog();
        dialog.channel = channel;
        dialog.host = activity;
        dialog.show(activity.getSupportFragmentManager(), "ChannelEditorDialog");
    }

    @Override public final void onResume() {
        super.onResume();
        // Starts another load whenever the screen resumes and no load is running; if the load from
        // onCreate is still running, none is added.
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadTask = new NetworkLoadTask(this, LOAD_IDENTITIES);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override public final void onDestroy() {
        // The database is closed before the superclass teardown, so nothing may use it afterwards.
        AppUtils.closeDatabase(database);
        super.onDestroy();
    }

    /**
     * Toggles six controls; the edit-identity button and the existing server and channel rows keep
     * their state.
     */
    public static void setFieldsEnabled(NetworkEditorActivity editor,
                                         boolean isBusy) {
        editor.networkNameInput.setEnabled(! isBusy);
        editor.autoConnectSwitch.setEnabled(! isBusy);
        editor.displayNavSwitch.setEnabled(! isBusy);
        editor.identityInput.setEnabled(! isBusy);
        editor.addServerButton.setEnabled(! isBusy);
        editor.addChannelButton.setEnabled(! isBusy);
    }
}
