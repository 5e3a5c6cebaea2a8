/*
 * Drives the chat screen and the IrcConnection behind it on the local server, using helper clients
 * as other users. The connection runs on its own threads, so tests change session and fragment
 * fields directly and poll with host.await. Menu, context and action-mode handlers are called with
 * their items rather than tapped. row and listOf find the view of one message: they look up the
 * tab's MessageAdapter, walk the window's view tree for the RecyclerView bound to that adapter,
 * and return the view holder at the message's position.
 */
package co.zalsavik.coreirc;

import static co.zalsavik.coreirc.AppHost.NETWORK;
import static co.zalsavik.coreirc.AppHost.messageAdapter;
import static co.zalsavik.coreirc.AppHost.prefs;
import static co.zalsavik.coreirc.AppHost.sql;
import static co.zalsavik.coreirc.AppHost.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dcc.SessionSendThread;
import app.irc.handler.IrcMessageHandler;
import app.irc2.IrcConnection;
import app.ui.NetworkChatFragment;
import app.ui.lists.AutocompleteAdapter;
import app.ui.lists.ChatPagerAdapter;
import app.ui.lists.MessageAdapter;
import app.ui.lists.MemberAdapter;
import app.ui.lists.MessageViewHolder;

import java.io.BufferedWriter;
import java.io.StringWriter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The chat screen and the connection behind it, driven on the local IRC server. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {
    @Rule public final AppHost host = new AppHost();

    @Before
    public void setUp() {
        AppHost.addLocalNetwork();
    }

    static int count(String text, String part) {
        // A limit of -1 keeps trailing empty pieces, so the count of pieces minus one is the
        // number of matches. For example, "a\n376 x\n376 " splits into 3 pieces, giving 2. part is
        // read as a regex.
        return text.split(part, -1).length - 1;
    }

    @Test
    public void droppedConnectionReconnectsWhenThePreferenceSaysSo() throws Exception {
        MainActivity activity = host.connected();
        IrcConnection session = host.session();
        // The line drops (no ERROR from the server): the read loop ends and the program reconnects.
        session.proxyConnection.socket.shutdownInput();
        // 376 ends the MOTD, so a second "\n376 " in the network tab means a second registration
        // finished.
        assertTrue("reconnected", host.await(() -> count(tab(activity, "$Local"), "\n376 ") == 2, 20000));
        // PING is answered with PONG.
        BufferedWriter wire = (BufferedWriter) session.proxyConnection.owner;
        StringWriter sent = new StringWriter();
        session.proxyConnection.owner = new BufferedWriter(sent);
        ((IrcMessageHandler) session.messageHandlers.get(0)).handleLine("PING :irc.test.local", session);
        session.proxyConnection.owner = wire;
        assertEquals("PONG irc.test.local\r\n", sent.toString());
        prefs().edit()
                .putBoolean("co.zalsavik.coreirc.preference.AutoReconnectOnDisconnect", false).commit();
        session.proxyConnection.socket.shutdownInput();
        // Waits for the network to be marked FALSE, then sleeps 1500 ms to give any reconnect time
        // to start. The test passes unless the network turns TRUE again.
        assertTrue(host.await(() -> Boolean.FALSE.equals(activity.connectedNetworks.get(NETWORK)), 10000));
        Thread.sleep(1500);
        host.settle();
        assertFalse(Boolean.TRUE.equals(activity.connectedNetworks.get(NETWORK)));
    }

    @Test
    public void takenNickGivesTheNextNick() throws Exception {
        // Identity 1 gets two ordered nicks. holder takes the first, so the session should fall
        // back to the second.
        sql("DELETE FROM identity_nickname WHERE identity_id = 1",
                "INSERT INTO identity_nickname (identity_id, nickname, _order) VALUES (1, 'nick6t', 1), (1, 'nick6t_', 2)");
        try (IrcTestClient holder = new IrcTestClient("nick6t")) {
            host.connected();
            assertEquals("nick6t_", host.session().nickname);
            holder.send("WHOIS nick6t_");
            // 311 is the WHOIS user reply, which shows the server knows nick6t_ as a connected
            // user.
            assertNotNull(holder.await(l -> l.contains(" 311 nick6t nick6t_ "), 5000));
        }
    }

    @Test
    public void autoCommandsRunOnTheirNumericReply() throws Exception {
        // The commands are keyed by the network id "100" as a JSON string.
        prefs().edit().putString("co.zalsavik.coreirc.preference.AutoCommands",
                "{\"100\":{\"commands\":\"/join #auto6c\",\"numericReply\":1}}").commit();
        MainActivity activity = host.connected();
        assertTrue(host.await(() -> tab(activity, "#auto6c").contains("JOIN"), 10000));
        // A line sent before 251/376 (as on a device, where 001's commands go out at once) waits for it.
        IrcConnection session = host.session();
        // With motdReceived false the session acts as if it were before 251/376. The send thread's
        // JOIN must wait until the flag turns true 300 ms later, and the test only checks that it
        // then arrives.
        session.motdReceived = false;
        new SessionSendThread("JOIN #held6", session).start();
        Thread.sleep(300);
        session.motdReceived = true;
        assertTrue(host.await(() -> tab(activity, "#held6").contains("JOIN"), 10000));
    }

    @Test
    public void badgesInfoPanelMemberActionsInputAndCloseTab() throws Exception {
        MainActivity activity = host.connected();
        NetworkChatFragment chat = (NetworkChatFragment) AppHost.content(activity);
        try (IrcTestClient bob = new IrcTestClient("bob6s")) {
            host.type(activity, "/join #scr6");
            host.type(activity, "/join #scr6b");
            assertTrue(host.await(() -> tab(activity, "#scr6").contains("JOIN") && tab(activity, "#scr6b").contains("JOIN"), 10000));
            bob.send("JOIN #scr6");
            host.type(activity, "/topic #scr6 topic six");
            assertTrue(host.await(() -> tab(activity, "#scr6").contains("bob6s"), 10000));
            // Unread badge on a tab not shown.
            chat.chatPager.setCurrentItem(0);
            bob.send("PRIVMSG #scr6 :unread six");
            assertTrue(host.await(() -> tab(activity, "#scr6").contains("unread six"), 10000));
            // The index in pageTitles is used as the tab index, which assumes both lists share the
            // same order.
            int index = ((ChatPagerAdapter) chat.chatPager.getAdapter()).pageTitles.indexOf("#scr6");
            assertTrue("badge", chat.tabLayout.getTabAt(index).getBadge().isVisible());
            chat.chatPager.setCurrentItem(index);
            host.settle();
            // Topic and members in the info panel; kick from a member's long-press menu.
            chat.onOptionsItemSelected(new RoboMenuItem(R.id.action_show_info));
            host.settle();
            assertEquals("topic six", String.valueOf(((TextView) activity.findViewById(R.id.info_topic)).getText()));
            MemberAdapter members = (MemberAdapter) chat.memberList.getAdapter();
            int bobAt = -1;
            // The last match wins. -1 stays only if bob6s is missing from the member list.
            for (int i = 0; i < members.members.size(); i++)
                if ("bob6s".equals(members.members.get(i).nick))
                    bobAt = i;
            assertTrue("bob listed", bobAt >= 0);
            chat.memberList.findViewHolderForAdapterPosition(bobAt).itemView.performLongClick();
            chat.onContextItemSelected(new RoboMenuItem(5001));
            host.settle();
            assertNotNull(bob.await(l -> l.contains(" KICK #scr6 bob6s"), 5000));
            // Input history and nick autocomplete.
            chat.inputField.setText("hi @b");
            // The cursor goes to the end of "hi @b", and appending "o" fires a text change on "hi
            // @bo", which should offer bob6s.
            chat.inputField.setSelection(5);
            chat.inputField.append("o");
            host.settle();
            assertTrue(((AutocompleteAdapter) chat.autoCompleteGrid.getAdapter()).visibleItems.contains("bob6s"));
            // The last line sent from the input was the /topic command, so one step back brings it
            // up.
            NetworkChatFragment.showPreviousInput(chat);
            assertEquals("/topic #scr6 topic six", chat.inputField.getText().toString());
            // Closing a tab parts the channel.
            chat.chatPager.setCurrentItem(((ChatPagerAdapter) chat.chatPager.getAdapter()).pageTitles.indexOf("#scr6b"));
            host.settle();
            chat.onOptionsItemSelected(new RoboMenuItem(R.id.action_close_tab));
            host.settle();
            // Closing a tab asks for confirmation. The PART then shows up as the channel leaving
            // joinedChannels.
            host.yes();
            assertTrue("parted", host.await(() -> !host.session().joinedChannels.contains("#scr6b"), 10000));
            assertFalse(((ChatPagerAdapter) chat.chatPager.getAdapter()).pageTitles.contains("#scr6b"));
        }
    }

    /** The shown row of the first line in a tab whose text holds the part. */
    RecyclerView.ViewHolder row(MainActivity activity, String target, String part) {
        // Settling first lets the list lay out its rows. The result is null when no message
        // matches, or when the matching row is not laid out.
        host.settle();
        MessageAdapter chat = messageAdapter(activity, target);
        RecyclerView list = listOf(activity.getWindow().getDecorView(), chat);
        assertNotNull("the tab's message list is shown", list);
        for (int i = 0; i < chat.messages.size(); i++)
            if (chat.messages.get(i).formatDisplay().contains(part))
                return list.findViewHolderForAdapterPosition(i);
        return null;
    }

    @Test
    public void longPressSelectsLinesAndCopyPutsThemWithTimestamps() throws Exception {
        MainActivity activity = host.connectAndJoin("#copy6");
        host.type(activity, "first line");
        row(activity, "#copy6", "first line").itemView.performLongClick();
        host.settle();
        assertNotNull("selection mode", activity.chatActionMode);
        activity.onActionItemClicked(activity.chatActionMode, activity.chatActionMode.getMenu().findItem(R.id.action_copy));
        String copied = String.valueOf(((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText());
        // Copied lines have the form "[yyyy-MM-dd HH:mm:ss] <nick> text".
        assertTrue(copied, copied.matches("\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\] <[^>]+> first line"));
    }

    @Test
    public void rowsFollowTheTimestampAndNickColourPrefs() throws Exception {
        MainActivity activity = host.connectAndJoin("#pref6");
        host.type(activity, "coloured line");
        MessageViewHolder shown = (MessageViewHolder) row(activity, "#pref6", "coloured line");
        assertEquals(View.VISIBLE, shown.timestamp.getVisibility());
        // Exactly one foreground colour span is expected, the one on the nick. Disabling coloured
        // nicknames should bring it to zero.
        assertEquals(1, ((Spanned) shown.text.getText()).getSpans(0, 99, ForegroundColorSpan.class).length);
        prefs().edit()
                .putBoolean("co.zalsavik.coreirc.preference.EnableTimestamps", false)
                .putBoolean("co.zalsavik.coreirc.preference.ColouredNicknames", false).commit();
        // The row is looked up again because the old holder may not be rebound after the prefs
        // change.
        shown = (MessageViewHolder) row(activity, "#pref6", "coloured line");
        assertEquals(View.GONE, shown.timestamp.getVisibility());
        assertEquals(0, ((Spanned) shown.text.getText()).getSpans(0, 99, ForegroundColorSpan.class).length);
    }

    /**
     * Depth-first search of the view tree. It returns the first RecyclerView whose adapter is this
     * exact instance, or null if none is found.
     */
    static RecyclerView listOf(View view, RecyclerView.Adapter adapter) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() == adapter)
            return (RecyclerView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = listOf(((ViewGroup) view).getChildAt(i), adapter);
                if (found != null)
                    return found;
            }
        return null;
    }
}
