package co.zalsavik.coreirc;

import static co.zalsavik.coreirc.AppHost.content;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import app.storage.IrcDatabaseHelper;
import app.irc.Message;
import app.ui.ChatInputFragment;
import app.ui.lists.ChatView;

import co.zalsavik.coreirc.service.ConnectionManagerService;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A user connects to the local IRC server, joins a channel, chats with a second client and disconnects. */
@RunWith(RobolectricTestRunner.class)
public class ConnectAndChatTest {
    static final long NETWORK = 100;
    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        AppHost.addLocalNetwork();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** Picks a main-menu item; the caller settles. */
    static void menu(MainActivity activity, int id) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        activity.onOptionsItemSelected(menu.findItem(id));
    }

    void type(MainActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.network_chat_text_input)).setText(text);
        activity.findViewById(R.id.network_chat_send_button).performClick();
        host.settle();
    }

    @Test
    public void connectJoinChatAndDisconnect() throws Exception {
        MainActivity activity = host.start();
        assertTrue(content(activity) instanceof ChatInputFragment);
        menu(activity, R.id.action_connect);
        assertTrue("connected", host.await(() -> Boolean.TRUE.equals(activity.connectedNetworks.get(NETWORK)), 15000));
        assertTrue("registered", host.await(() -> tab(activity, "$Local").contains("376"), 15000));
        try (IrcTestClient bob = new IrcTestClient("bob6")) {
            type(activity, "/join #chat6");
            assertTrue("joined", host.await(() -> tab(activity, "#chat6").contains("JOIN"), 10000));
            bob.send("JOIN #chat6");
            assertTrue(host.await(() -> tab(activity, "#chat6").contains("bob6"), 10000));
            type(activity, "hello bob");
            assertNotNull(bob.await(l -> l.contains("PRIVMSG #chat6 :hello bob"), 10000));
            bob.send("PRIVMSG #chat6 :hi there");
            type(activity, "/voice bob6");
            assertTrue(host.await(() -> tab(activity, "#chat6").contains("hi there")
                    && tab(activity, "#chat6").contains("MODE"), 10000));
            menu(activity, R.id.action_disconnect);
            host.settle();
            // The identity's quit reason (ngircd quotes it).
            assertNotNull(bob.await(l -> l.contains(" QUIT :\"CoreIRC for Android"), 10000));
            assertTrue(host.await(() -> Boolean.FALSE.equals(activity.connectedNetworks.get(NETWORK)), 10000));
        }
    }

    @Test
    public void autoConnectJoinsTheAutoJoinChannels() throws Exception {
        IrcDatabaseHelper helper = new IrcDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase database = helper.getWritableDatabase();
        database.execSQL("UPDATE network SET connect_on_startup = 1 WHERE id = 100");
        database.execSQL("INSERT INTO channel (id, network_id, name) VALUES (600, 100, '#auto6')");
        database.execSQL("INSERT INTO network_auto_join (network_id, channel_id) VALUES (100, 600)");
        helper.close();
        try (IrcTestClient bob = new IrcTestClient("bob6a")) {
            bob.send("JOIN #auto6");
            MainActivity activity = host.start();
            assertTrue(host.await(() -> tab(activity, "#auto6").contains("JOIN"), 15000));
            assertNotNull(bob.await(l -> l.contains(" JOIN :#auto6") && l.startsWith(":Core"), 5000));
        }
    }

    @Test
    public void ignoredNicksMessagesAreDropped() throws Exception {
        MainActivity activity = host.start();
        menu(activity, R.id.action_connect);
        assertTrue(host.await(() -> tab(activity, "$Local").contains("376"), 15000));
        try (IrcTestClient bob = new IrcTestClient("bob6i")) {
            type(activity, "/join #ign6");
            bob.send("JOIN #ign6");
            assertTrue(host.await(() -> tab(activity, "#ign6").contains("bob6i"), 10000));
            type(activity, "/ignore bob6i");
            bob.send("PRIVMSG #ign6 :not shown");
            // The server keeps one client's lines in order: once its PART shows, the message has come.
            bob.send("PART #ign6");
            assertTrue(host.await(() -> tab(activity, "#ign6").contains("bob6i left"), 10000));
            bob.send("JOIN #ign6");
            type(activity, "/unignore bob6i");
            bob.send("PRIVMSG #ign6 :shown");
            assertTrue(host.await(() -> tab(activity, "#ign6").contains("<bob6i> shown"), 10000));
            assertFalse(tab(activity, "#ign6").contains("not shown"));
        }
    }

    @Test
    public void tabsAndHistoryComeBackWithTheActivity() throws Exception {
        MainActivity activity = host.start();
        menu(activity, R.id.action_connect);
        assertTrue(host.await(() -> tab(activity, "$Local").contains("376"), 15000));
        type(activity, "/join #back6");
        assertTrue(host.await(() -> tab(activity, "#back6").contains("JOIN"), 10000));
        type(activity, "kept line");
        host.controller.pause().stop().destroy();
        // The system lists the started service as running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(activity, ConnectionManagerService.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
        MainActivity again = host.start();
        assertTrue(host.await(() -> tab(again, "#back6").contains("kept line"), 10000));
    }

    /** The rows of a tab as shown. */
    static String tab(MainActivity activity, String target) {
        ChatView view = (ChatView) ((Map) activity.chatViews.get(NETWORK)).get(target);
        StringBuilder rows = new StringBuilder();
        if (view != null)
            for (Message message : view.messages)
                rows.append(message.command).append(' ').append(message.formatDisplay()).append('\n');
        return rows.toString();
    }
}
