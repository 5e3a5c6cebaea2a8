/*
 * Drives the app end to end against the local IRC server, with an IrcTestClient as a second user
 * whose received lines confirm what the app really sent. Each test starts the main activity
 * through the AppHost rule and polls chat tabs until the expected text appears. The tests cover
 * connecting and chatting, auto-join at startup from rows written straight into the database,
 * dropping an ignored nick's lines, and getting tabs and history back after the activity is
 * destroyed.
 */
package co.zalsavik.coreirc;

import static co.zalsavik.coreirc.AppHost.NETWORK;
import static co.zalsavik.coreirc.AppHost.content;
import static co.zalsavik.coreirc.AppHost.listServiceAsRunning;
import static co.zalsavik.coreirc.AppHost.menu;
import static co.zalsavik.coreirc.AppHost.sql;
import static co.zalsavik.coreirc.AppHost.tab;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.ui.NetworkChatFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A user connects to the local IRC server, joins a channel, chats with a second client and disconnects. */
@RunWith(RobolectricTestRunner.class)
public class ConnectAndChatTest {
    /**
     * Each test gets its own host, and its helpers (start, connected, await, type, settle) are how
     * every test here drives the activity.
     */
    @Rule public final AppHost host = new AppHost();

    @Before
    public void setUp() {
        // Runs before every test so each one has the local network entry to connect to.
        AppHost.addLocalNetwork();
    }

    @Test
    public void connectJoinChatAndDisconnect() throws Exception {
        MainActivity activity = host.connected();
        assertTrue(content(activity) instanceof NetworkChatFragment);
        // Boolean.TRUE.equals makes a missing map entry (null) count as not connected instead of
        // throwing.
        assertTrue("connected", host.await(() -> Boolean.TRUE.equals(activity.connectedNetworks.get(NETWORK)), 15000));
        // Try-with-resources closes bob's socket even when an assertion fails; each test uses its
        // own nick and channel.
        try (IrcTestClient bob = new IrcTestClient("bob6")) {
            host.type(activity, "/join #chat6");
            // Waiting for the JOIN line puts the app in the channel before bob joins, so bob's
            // join shows in the tab.
            assertTrue("joined", host.await(() -> tab(activity, "#chat6").contains("JOIN"), 10000));
            bob.send("JOIN #chat6");
            assertTrue(host.await(() -> tab(activity, "#chat6").contains("bob6"), 10000));
            host.type(activity, "hello bob");
            assertNotNull(bob.await(l -> l.contains("PRIVMSG #chat6 :hello bob"), 10000));
            bob.send("PRIVMSG #chat6 :hi there");
            // The reply and the MODE from /voice are checked in one polled condition, so their
            // order in the tab does not matter.
            host.type(activity, "/voice bob6");
            assertTrue(host.await(() -> tab(activity, "#chat6").contains("hi there")
                    && tab(activity, "#chat6").contains("MODE"), 10000));
            // settle lets the queued UI work run before bob looks for the QUIT.
            menu(activity, R.id.action_disconnect);
            host.settle();
            // The identity's quit reason (ngircd quotes it).
            assertNotNull(bob.await(l -> l.contains(" QUIT :\"CoreIRC for Android"), 10000));
            // FALSE rather than null: after disconnecting, the network stays in the map and is
            // marked as not connected.
            assertTrue(host.await(() -> Boolean.FALSE.equals(activity.connectedNetworks.get(NETWORK)), 10000));
        }
    }

    @Test
    public void autoConnectJoinsTheAutoJoinChannels() throws Exception {
        // Written straight into the database before the activity starts, so startup reads
        // connect-on-startup and #auto6 as an auto-join channel of network 100.
        sql("UPDATE network SET connect_on_startup = 1 WHERE id = 100",
                "INSERT INTO channel (id, network_id, name) VALUES (600, 100, '#auto6')",
                "INSERT INTO network_auto_join (network_id, channel_id) VALUES (100, 600)");
        try (IrcTestClient bob = new IrcTestClient("bob6a")) {
            // bob joins first so he is in the channel to see the app's JOIN.
            bob.send("JOIN #auto6");
            MainActivity activity = host.start();
            assertTrue(host.await(() -> tab(activity, "#auto6").contains("JOIN"), 15000));
            // bob's own JOIN echo starts with his nick, so the prefix check skips it and matches
            // only the app's join.
            assertNotNull(bob.await(l -> l.contains(" JOIN :#auto6") && l.startsWith(":Core"), 5000));
        }
    }

    @Test
    public void ignoredNicksMessagesAreDropped() throws Exception {
        MainActivity activity = host.connectAndJoin("#ign6");
        try (IrcTestClient bob = new IrcTestClient("bob6i")) {
            bob.send("JOIN #ign6");
            assertTrue(host.await(() -> tab(activity, "#ign6").contains("bob6i"), 10000));
            host.type(activity, "/ignore bob6i");
            bob.send("PRIVMSG #ign6 :not shown");
            // The server keeps one client's lines in order: once its PART shows, the message has come.
            bob.send("PART #ign6");
            assertTrue(host.await(() -> tab(activity, "#ign6").contains("bob6i left"), 10000));
            // bob rejoins so his next channel message reaches the app again.
            bob.send("JOIN #ign6");
            host.type(activity, "/unignore bob6i");
            bob.send("PRIVMSG #ign6 :shown");
            assertTrue(host.await(() -> tab(activity, "#ign6").contains("<bob6i> shown"), 10000));
            // Checked only after "shown" arrived; bob sent the ignored line before it, so it has
            // already been handled.
            assertFalse(tab(activity, "#ign6").contains("not shown"));
        }
    }

    @Test
    public void tabsAndHistoryComeBackWithTheActivity() throws Exception {
        MainActivity activity = host.connectAndJoin("#back6");
        host.type(activity, "kept line");
        // The activity is taken down through the rule's controller, and listServiceAsRunning marks
        // the service as running for the next activity.
        host.controller.pause().stop().destroy();
        listServiceAsRunning(activity);
        MainActivity again = host.start();
        // The line typed before the destroy must come back in the new activity's #back6 tab.
        assertTrue(host.await(() -> tab(again, "#back6").contains("kept line"), 10000));
    }
}
