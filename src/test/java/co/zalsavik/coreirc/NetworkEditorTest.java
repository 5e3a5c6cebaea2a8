/*
 * Drives the network list, the network editor and its server and channel dialogs through the UI,
 * then checks the drawer titles and the stored tables. Row helpers force a fixed layout so view
 * holders exist before they are clicked or read. The editor test follows one network from
 * creation, through server and channel validation, saving on Up, and reopening, and then checks
 * that stored passwords differ from the typed text. The upgrade test builds a version 1 file from
 * the helper's V0 SQL with newer columns and the preview cache removed, then checks that start-up
 * brings it to version 6.
 */
package co.zalsavik.coreirc;

import static co.zalsavik.coreirc.AppHost.content;
import static co.zalsavik.coreirc.AppHost.drawerTitles;
import static co.zalsavik.coreirc.AppHost.screen;
import static co.zalsavik.coreirc.AppHost.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.ChannelEditorDialog;
import app.dialogs.ServerEditorDialog;
import app.irc.Network;
import app.storage.IrcDatabaseHelper;
import app.ui.NetworksFragment;

import co.zalsavik.coreirc.editors.NetworkEditorActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The networks list and the network editor as a user drives them (servers, auto-join channels,
 * drawer entries), and the upgrade of a version 1 database on start.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkEditorTest {
    @Rule public final AppHost host = new AppHost();

    /** The row's view once the list is laid out, as the screen would show it. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(RecyclerView list, int position) {
        // Joins the row's texts with single spaces.
        return String.join(" ", AppHost.texts(row(list, position)));
    }

    @Test
    public void networksListOpensEditorsSelectsAndDeletes() {
        // Marks two seeded networks for the drawer, so the drawer starts with exactly these two
        // titles.
        sql("UPDATE network SET display_in_nav = 1 WHERE name IN ('Libera Chat', 'OFTC')");
        MainActivity activity = host.start();
        assertEquals(Arrays.asList("Libera Chat", "OFTC"), drawerTitles(activity));
        activity.findViewById(R.id.nav_item_networks).performClick();
        host.settle();
        NetworksFragment fragment = (NetworksFragment) content(activity);
        RecyclerView list = activity.findViewById(R.id.recycler_view_network_list);
        // The 22 rows are every network already in the database.
        assertEquals(22, list.getAdapter().getItemCount());
        assertTrue(rowText(list, 0), rowText(list, 0).length() > 0);

        activity.findViewById(R.id.fab_new_network).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NetworkEditorActivity.class.getName(), started.getComponent().getClassName());
        // The new-network button starts the editor with no networkId extra, which reads back as
        // the default -1.
        assertEquals(-1, started.getLongExtra("networkId", -1));

        // Long press selects a row; Edit opens the editor for it.
        row(list, 0).performLongClick();
        host.settle();
        assertEquals(1, fragment.adapter.getSelectionCount());
        // The selection holds boxed ids, hence the cast through Long.
        long firstId = (Long) fragment.adapter.selection.get(0);
        fragment.onActionItemClicked(fragment.actionMode, fragment.actionMode.getMenu().findItem(R.id.action_edit));
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(firstId, started.getLongExtra("networkId", -1));
        host.settle();

        // Delete asks first; yes removes the rows and the drawer forgets them.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            if (drawerTitles(activity).contains(((Network) fragment.adapter.items.get(i)).name))
                row(list, i).performLongClick();
        host.settle();
        assertEquals(2, fragment.adapter.getSelectionCount());
        fragment.onActionItemClicked(fragment.actionMode,
                fragment.actionMode.getMenu().findItem(R.id.action_delete));
        host.yes();
        assertEquals(20, list.getAdapter().getItemCount());
        // With no network marked, the drawer shows only its Configure networks entry.
        assertEquals(Arrays.asList("Configure networks"), drawerTitles(activity));
    }

    /**
     * Simulates the toolbar Up button through android.R.id.home; in the editor test this is the
     * step that saves the network.
     */
    static void menuUp(Activity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    }

    /**
     * Finds a fragment by its tag, or returns null if there is none; because the cast is
     * unchecked, a wrong type fails with ClassCastException at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    static <T> T dialog(FragmentActivity activity, String tag) {
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Reads the text of the view with the given id inside the position-th child of a plain
     * ViewGroup; the server and channel lists are ordinary layouts, not RecyclerViews.
     */
    static String label(ViewGroup rows, int position, int id) {
        return ((TextView) rows.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void networkEditorSavesNetworkServersAndChannels() {
        // A second identity, id 2, with no nicknames; it is picked later and expected back as
        // identity_id 2.
        sql("INSERT INTO identity (id, name) VALUES (2, 'No Nicknames')");
        MainActivity main = host.start();
        main.findViewById(R.id.nav_item_networks).performClick();
        host.settle();
        main.findViewById(R.id.fab_new_network).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // A started activity is only recorded, not launched, so the editor is built here from the
        // captured intent.
        NetworkEditorActivity editor = Robolectric.buildActivity(NetworkEditorActivity.class, intent)
                .setup().get();
        host.settle();
        // Removes any trailing " (...)" from the identity label, so only "1 - Default Identity" is
        // compared.
        assertEquals("1 - Default Identity", editor.identityInput.getText().toString().replaceAll(" \\(.*", ""));

        // A blank name is refused: adding a server (once or twice) asks for the name first.
        editor.addServerButton.performClick();
        host.settle();
        editor.addServerButton.performClick();
        host.settle();
        assertTrue(screen(editor.getWindow()).contains(editor.getString(R.string.please_enter_network_name)));
        assertTrue(editor.getSupportFragmentManager().getFragments().isEmpty());

        editor.networkNameInput.setText("Local Test");
        editor.displayNavSwitch.setChecked(true);
        host.settle();
        editor.addServerButton.performClick();
        host.settle();
        ServerEditorDialog server = dialog(editor, "ServerEditorDialog");
        server.text_Host.setText("127.0.0.1");
        server.text_Port.setText("16667");
        server.text_Password.setText("secret");
        server.button_Done.performClick();
        host.settle();
        // Each server row shows host:port.
        assertEquals("127.0.0.1:16667", label(editor.serverListLayout, 0, R.id.text_view_server_name));

        // The same host and port again is refused.
        editor.addServerButton.performClick();
        host.settle();
        server = dialog(editor, "ServerEditorDialog");
        server.text_Host.setText("127.0.0.1");
        server.text_Port.setText("16667");
        server.button_Done.performClick();
        host.settle();
        // The duplicate error shows inside the dialog's own window, and the dialog stays open
        // until Cancel.
        assertTrue(screen(server.requireDialog().getWindow()).contains(editor.getString(R.string.server_exists_for_network)));
        server.button_Cancel.performClick();
        host.settle();

        // Editing the server: a cleared port falls back to 6697 with SSL.
        editor.serverListLayout.getChildAt(0).performClick();
        host.settle();
        server = dialog(editor, "ServerEditorDialog");
        assertEquals("secret", server.text_Password.getText().toString());
        server.text_Port.setText("");
        server.switch_Secure.setChecked(true);
        server.button_Done.performClick();
        host.settle();
        assertEquals(1, editor.serverListLayout.getChildCount());
        // A second server, made the default, is deleted after the question.
        editor.addServerButton.performClick();
        host.settle();
        server = dialog(editor, "ServerEditorDialog");
        server.text_Host.setText("localhost");
        server.text_Port.setText("16668");
        server.switch_Default.setChecked(true);
        server.button_Done.performClick();
        host.settle();
        assertEquals(2, editor.serverListLayout.getChildCount());
        // Reopening the second server shows the default switch kept on, and Delete followed by yes
        // removes it, leaving the first server.
        editor.serverListLayout.getChildAt(1).performClick();
        host.settle();
        server = dialog(editor, "ServerEditorDialog");
        assertTrue(server.switch_Default.isChecked());
        server.button_Delete.performClick();
        host.yes();
        assertEquals(1, editor.serverListLayout.getChildCount());

        // Auto-join channels: a name must start with # or & and hold no space or comma.
        editor.addChannelButton.performClick();
        host.settle();
        ChannelEditorDialog channel = dialog(editor, "ChannelEditorDialog");
        // "test" lacks a prefix and "#te st" holds a space, so both keep Done disabled; "#test"
        // with a key enables it.
        channel.nameInput.setText("test");
        assertFalse(channel.doneButton.isEnabled());
        channel.nameInput.setText("#te st");
        assertFalse(channel.doneButton.isEnabled());
        channel.nameInput.setText("#test");
        channel.passwordInput.setText("key");
        assertTrue(channel.doneButton.isEnabled());
        channel.doneButton.performClick();
        host.settle();
        editor.addChannelButton.performClick();
        host.settle();
        channel = dialog(editor, "ChannelEditorDialog");
        // & is an accepted prefix too.
        channel.nameInput.setText("&other");
        channel.doneButton.performClick();
        host.settle();
        assertEquals(2, editor.channelListLayout.getChildCount());
        // ... and one is deleted again after the question.
        editor.channelListLayout.getChildAt(1).performClick();
        host.settle();
        channel = dialog(editor, "ChannelEditorDialog");
        channel.deleteButton.performClick();
        host.yes();
        assertEquals(1, editor.channelListLayout.getChildCount());

        // Up saves the network, and its drawer switch makes Local Test the only drawer title.
        menuUp(editor);
        host.settle();
        assertEquals(Arrays.asList("Local Test"), drawerTitles(main));

        // Opened again, the editor shows what was saved; display-in-drawer off turns auto-connect off.
        long id = editor.network.id;
        intent = new Intent(main, NetworkEditorActivity.class).putExtra("networkId", id);
        editor = Robolectric.buildActivity(NetworkEditorActivity.class, intent).setup().get();
        host.settle();
        assertEquals("Local Test", editor.networkNameInput.getText().toString());
        assertTrue(editor.displayNavSwitch.isChecked());
        assertEquals("127.0.0.1:6697", label(editor.serverListLayout, 0, R.id.text_view_server_name));
        assertEquals("#test", label(editor.channelListLayout, 0, R.id.text_view_channel_name));
        editor.autoConnectSwitch.setChecked(true);
        editor.displayNavSwitch.setChecked(false);
        // Turning display-in-drawer off clears auto-connect even though it was just switched on.
        assertFalse(editor.autoConnectSwitch.isChecked());
        host.settle();
        // An identity without nicknames is chosen like any other.
        host.pick(editor.identityInput, 1);

        // The stored password is encrypted; the editor reads it back in clear.
        IrcDatabaseHelper helper = new IrcDatabaseHelper(RuntimeEnvironment.getApplication());
        // Joins server, network and channel on the network id; with one server and one channel
        // left, one row is expected.
        Cursor row = helper.getReadableDatabase().rawQuery(
                "SELECT s.password, n.display_in_nav, c.password, n.identity_id FROM server s, network n, channel c"
                        + " WHERE s.network_id = n.id AND c.network_id = n.id AND n.id = ?",
                new String[] {String.valueOf(id)});
        assertTrue(row.moveToNext());
        // The stored passwords do not contain the typed text; display_in_nav 0 and identity_id 2
        // show that the reopened editor's changes are already stored without pressing Up.
        assertFalse(row.getString(0).contains("secret"));
        assertEquals(0, row.getInt(1));
        assertFalse(row.getString(2).contains("key"));
        assertEquals(2, row.getInt(3));
        row.close();
        helper.close();

        editor.channelListLayout.getChildAt(0).performClick();
        host.settle();
        channel = dialog(editor, "ChannelEditorDialog");
        // The channel key comes back in clear in the dialog.
        assertEquals("key", channel.passwordInput.getText().toString());

        // Edit identity opens the network's identity.
        editor.editIdentityButton.performClick();
        // The identity id passed is the one picked, 2.
        assertEquals(2, shadowOf(editor).getNextStartedActivity().getLongExtra("identityId", -1));
    }

    @Test
    public void versionOneDatabaseIsUpgradedWhenTheAppStarts() {
        // A database as version 1 made it: no message tags or sender prefix, no preview cache,
        // no server character set.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "CoreIRC.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Runs the helper's V0 statements, skipping any that mention url_preview_cache and cutting
        // the character_set, tags and sender_prefix column definitions together with their
        // trailing ", " so the rest stays valid SQL.
        for (String[] part : new String[][] {IrcDatabaseHelper.SQL_V0_CREATE_TABLES,
                IrcDatabaseHelper.SQL_V0_CREATE_INDEXES, IrcDatabaseHelper.SQL_V0_SEED_NETWORKS,
                IrcDatabaseHelper.SQL_V0_SEED_IDENTITY})
            for (String sql : part)
                if (!sql.contains("url_preview_cache"))
                    old.execSQL(sql.replace("character_set TEXT NOT NULL DEFAULT 'UTF-8', ", "")
                            .replace("tags TEXT, ", "").replace("sender_prefix TEXT, ", ""));
        // Version 1 makes the helper run its upgrades when the activity starts.
        old.setVersion(1);
        old.close();

        MainActivity activity = host.start();
        activity.findViewById(R.id.nav_item_networks).performClick();
        host.settle();
        RecyclerView list = activity.findViewById(R.id.recycler_view_network_list);
        // The 22 seeded networks survive the upgrade.
        assertEquals(22, list.getAdapter().getItemCount());
        SQLiteDatabase db = activity.database;
        assertEquals(6, db.getVersion());
        Cursor row = db.rawQuery("SELECT character_set FROM server LIMIT 1", null);
        assertTrue(row.moveToNext());
        // Existing server rows get the added column's default, UTF-8.
        assertEquals("UTF-8", row.getString(0));
        row.close();
        // These inserts throw unless the upgrade added the tags and sender_prefix columns and the
        // preview cache table.
        db.execSQL("INSERT INTO message (network_name, tags, sender_prefix) VALUES ('n', 't', 'p')");
        db.execSQL("INSERT INTO url_preview_cache (url, created_at) VALUES ('u', 'c')");
    }
}
