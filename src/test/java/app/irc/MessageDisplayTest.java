package app.irc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import co.zalsavik.coreirc.AppHost;


import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.messages.IrcMessages;
import i2.AppUtils;
import irc.message.SimpleUserMessage;

/** Chat messages as the chat shows them, and the broadcast of a parsed message. */
@RunWith(RobolectricTestRunner.class)
public class MessageDisplayTest {

    @Before
    public void loadFormats() {
        DisplayFormats.load(RuntimeEnvironment.getApplication());
    }

    private static Message event(String command, String sender, String target, String body) {
        Message m = new Message();
        m.nickname = "me";
        m.command = command;
        m.sender = sender;
        m.target = target;
        m.body = body;
        return m;
    }

    private static Message fromLine(String line) {
        irc.message.Message p = IrcMessages.parseMessage(line);
        SimpleUserMessage u = new SimpleUserMessage((String) p.tags, (String) p.prefix, (String) p.command, (String) p.params);
        return Message.fromUserMessage(u, null, new Date(0), null, null, "me", null);
    }

    @Test
    public void privmsgShowsPrefixedSender() {
        Message m = fromLine("@msgid=1 :alice!u@h PRIVMSG #chan :hi all");
        m.senderPrefix = "@";
        assertEquals("#chan", m.target);
        assertEquals("1", m.parsedTags.get("msgid"));
        assertEquals("<@alice> hi all", m.formatDisplay());
    }

    @Test
    public void actionShowsStarredBody() {
        Message m = event("PRIVMSG", "alice!u@h", "#chan", "alice waves");
        m.isCtcp = true;
        m.ctcpType = "ACTION";
        assertEquals("* alice waves", m.formatDisplay());
    }

    @Test
    public void joinByOtherAndSelf() {
        assertEquals("alice joined #chan", event("JOIN", "alice!u@h", "#chan", null).formatDisplay());
        assertEquals("You joined #chan", event("JOIN", "me!u@h", "#chan", null).formatDisplay());
    }

    @Test
    public void channelModeListsFlagsThenMemberChanges() {
        Message m = event("MODE", "alice!u@h", "#chan", "+ov-t bob carol");
        assertEquals("*** alice made #chan topic settable by anyone. alice gave operator status to bob. "
                + "alice gave voice to carol.", m.formatDisplay());
    }

    @Test
    public void selfKickOfOwnNickFormats() {
        Message m = event("KICK", "me!u@h", "me", "bye");
        m.fallbackTarget = "#chan";
        assertEquals("You kicked me from #chan (bye)", m.formatDisplay());
    }

    @Test
    public void timestampedLineDropsFormattingCodes() throws Exception {
        Message m = event("PRIVMSG", "alice!u@h", "#chan", "\u0002bold\u0002 \u000304,12red\u000F");
        m.parsedTime = AppUtils.blankDateFormat.parse("2024-01-02 03:04:05");
        assertEquals("[2024-01-02 03:04:05] <alice> bold red", m.formatWithTimestamp());
    }

    @Test
    public void parsedMessageBroadcastCarriesTheMessage() {
        Context context = RuntimeEnvironment.getApplication();
        List<Intent> received = AppHost.received("co.zalsavik.coreirc.Broadcast.PARSED_MESSAGE");
        Message m = event("KICK", "op!u@h", "bob", "rude");
        m.network = new Network();
        m.network.id = 3;
        m.fallbackTarget = "#chan";
        m.parsedTime = new Date(42);

        DisplayFormats.broadcastParsedMessage(m, context);
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = received.get(0);
        assertEquals(3L, intent.getLongExtra("networkId", -1));
        assertEquals("op!u@h", intent.getStringExtra("sender"));
        assertEquals("#chan", intent.getStringExtra("channel"));
        assertEquals("rude", intent.getStringExtra("body"));
        assertEquals(42L, intent.getLongExtra("time", 0));
    }
}
