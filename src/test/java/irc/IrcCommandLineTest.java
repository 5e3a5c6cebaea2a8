package irc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.activity.result.d_2;
import androidx.fragment.app.p_2;

import app.irc3.JoinRequest;

import chat.WhoCommand;

import i2.IncompleteCommandException;

import java.util.Arrays;

import lookup.WhowasCommand;

import org.junit.Test;

import protocol.MotdCommand;

public class IrcCommandLineTest {

    @Test
    public void joinsAndParts() {
        assertEquals("JOIN #a,#b k1,k2", new JoinRequest(Arrays.asList("#a", "#b"), Arrays.asList("k1", "k2"), 12).toIrcLine());
        assertEquals("JOIN #a", new JoinRequest("#a").toIrcLine());
        assertEquals("PART #chat :gone", new IrcPartCommand("#chat", "gone").toIrcLine());
        assertEquals("PART #chat", new IrcPartCommand("#chat", " ").toIrcLine());
    }

    @Test
    public void messagesCtcpAndNotices() {
        assertEquals("PRIVMSG #c :hi there", new IrcMessageCommand(1, "#c", "hi there").toIrcLine());
        assertEquals("PRIVMSG #c :\u0001ACTION waves\u0001", new IrcMessageCommand(1, "#c", "ACTION waves", true).toIrcLine());
        assertEquals("NOTICE bob :\u0001VERSION\u0001", new IrcMessageCommand(0, "bob", "VERSION", true).toIrcLine());
        assertEquals("NOTICE bob :hello", new IrcMessageCommand(0, "bob", "hello").toIrcLine());
    }

    @Test
    public void modes() {
        assertEquals("MODE #c +o bob", new ConnectivityMonitor("#c", "o", "bob", true).toIrcLine());
        assertEquals("MODE #c -m", new ConnectivityMonitor("#c", "m", null, false).toIrcLine());
        assertEquals("MODE me +i", new IrcMessageCommand("me", "i", true).toIrcLine());
    }

    @Test
    public void queries() {
        assertEquals("WHO #c", new WhoCommand("#c").toIrcLine());
        assertEquals("WHOIS bob", new IrcQueryCommand("bob", 3).toIrcLine());
        assertEquals("WHOWAS bob", new WhowasCommand("bob").toIrcLine());
        assertEquals("NAMES #c", new IrcQueryCommand("#c", 2).toIrcLine());
        assertEquals("LIST", new IrcQueryCommand().toIrcLine());
        assertEquals("MOTD", new MotdCommand(2).toIrcLine());
        assertEquals("MONITOR + a,b", new IrcQueryCommand(1, "+", "a,b").toIrcLine());
    }

    @Test
    public void simpleCommandsAndRegistration() {
        assertEquals("NICK bob", new IrcSimpleCommand("bob", 2).toIrcLine());
        assertEquals("AWAY :out for lunch", new IrcSimpleCommand("out for lunch", 1).toIrcLine());
        assertEquals("AWAY", new IrcSimpleCommand().toIrcLine());
        assertEquals("QUIT :bye all", new IrcSimpleCommand("bye all", 4).toIrcLine());
        assertEquals("SETNAME :Real Name", new IrcSimpleCommand("Real Name", 6).toIrcLine());
        assertEquals("AUTHENTICATE PLAIN", new IrcSimpleCommand("PLAIN", 0).toIrcLine());
        assertEquals("STATS u", new IrcSimpleCommand("STATS u", 5).toIrcLine());
        assertEquals("CAP REQ :sasl multi-prefix", new IrcCapTopicCommand(0, "REQ", "sasl multi-prefix").toIrcLine());
        assertEquals("CAP LS 302", new IrcCapTopicCommand(0, "LS", "302").toIrcLine());
        assertEquals("CAP END", new IrcCapTopicCommand().toIrcLine());
        assertEquals("USER ident 0 * :Real Name", new d_2("ident", "0", "Real Name", 13, 0).f());
    }

    @Test
    public void kickTopicInvite() {
        assertEquals("KICK #c bob :rude", new d_2("#c", "bob", "rude").toIrcLine());
        assertEquals("KICK #c bob", new d_2("#c", "bob", null).toIrcLine());
        assertEquals("TOPIC #c :new topic", new IrcCapTopicCommand(1, "#c", "new topic").toIrcLine());
        assertEquals("TOPIC #c", new IrcCapTopicCommand(1, "#c", null).toIrcLine());
        assertEquals("INVITE bob #c", new IrcInviteCommand("bob", "#c").toIrcLine());
    }

    @Test
    public void validationErrorIsCaughtAsIncompleteCommand() {
        assertTrue(new p_2("bad mode") instanceof IncompleteCommandException);
    }
}
