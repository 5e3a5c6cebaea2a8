package app.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import co.zalsavik.coreirc.AppHost;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import irc.message.CtcpMessage;
import irc.message.Message;
import irc.message.ServerStatusMessage;
import irc.message.UserInfoMessage;

/** Server lines split into tags, prefix, command and parameters; CTCP and numeric replies; sent commands. */
@RunWith(RobolectricTestRunner.class)
public class IrcMessagesTest {

    private static Message parse(String line) {
        return IrcMessages.parseMessage(line);
    }

    @Test
    public void taggedLineSplitsIntoTagsPrefixCommandAndParams() {
        Message m = parse("@msgid=a\\sb;time=2024-01-01T00:00:00.000Z :bob!u@h PRIVMSG #chan :hello there");
        assertEquals("msgid=a\\sb;time=2024-01-01T00:00:00.000Z", m.tags);
        assertEquals(":bob!u@h", m.prefix);
        assertEquals("PRIVMSG", m.command);
        assertEquals("#chan :hello there", m.params);
        assertEquals("a b", ((Map) m.parsedTags).get("msgid"));
    }

    @Test
    public void lineWithoutTagsOrPrefix() {
        Message m = parse("PING :irc.example.net");
        assertNull(m.tags);
        assertNull(m.prefix);
        assertEquals("PING", m.command);
        assertEquals(":irc.example.net", m.params);
    }

    @Test
    public void tagValuesAreUnescaped() {
        Map<String, String> tags = IrcMessages.parseTags("@a=x\\:y\\\\z\\r\\n;flag");
        assertEquals("x;y\\z\r\n", tags.get("a"));
        assertEquals("", tags.get("flag"));
    }

    @Test
    public void ctcpActionFromServerLine() {
        Message m = parse(":bob!u@h PRIVMSG #chan :\u0001ACTION waves\u0001");
        CtcpMessage ctcp = new CtcpMessage((String) m.tags, (String) m.prefix, (String) m.command, (String) m.params);
        assertEquals("ACTION", ctcp.getCommand());
        assertEquals("bob waves", ctcp.getText());
        assertEquals("#chan", ctcp.getTarget());
        // A lone delimiter is plain text, not an empty CTCP request.
        m = parse(":bob!u@h PRIVMSG #chan :\u0001");
        ctcp = new CtcpMessage((String) m.tags, (String) m.prefix, (String) m.command, (String) m.params);
        assertFalse(ctcp.isCtcp());
        assertEquals("\u0001", ctcp.getText());
    }

    @Test
    public void joinLineGivesChannelAndAccount() {
        Message m = parse(":bob!u@h JOIN #chan bobacct :Bob Smith");
        UserInfoMessage join = new UserInfoMessage((String) m.tags, (String) m.prefix, (String) m.command, (String) m.params);
        assertEquals("#chan", join.getTarget());
        assertEquals("bobacct", join.account);
        // Without the real name, the account is still the last word.
        m = parse(":bob!u@h JOIN #chan bobacct");
        join = new UserInfoMessage((String) m.tags, (String) m.prefix, (String) m.command, (String) m.params);
        assertEquals("bobacct", join.account);
    }

    @Test
    public void whoisUserReplyBecomesText() {
        Message m = parse(":irc.example.net 311 me bob ~u host.example * :Bob Smith");
        ServerStatusMessage reply = new ServerStatusMessage((String) m.tags, (String) m.prefix, (String) m.command, (String) m.params);
        assertEquals("bob is ~u@host.example * Bob Smith", reply.text);
    }

    @Test
    public void sendCommandBroadcastsTheLine() {
        Context context = RuntimeEnvironment.getApplication();
        List<Intent> received = AppHost.received("co.zalsavik.coreirc.Broadcast.SEND_COMMAND");

        IrcMessages.sendCommand(() -> "JOIN #a", 7L, context);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals("JOIN #a", received.get(0).getStringExtra("message"));
        assertEquals(7L, received.get(0).getLongExtra("networkId", -1));
    }
}
