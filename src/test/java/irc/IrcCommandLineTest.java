package irc;

import static org.junit.Assert.assertEquals;


import app.irc3.JoinRequest;

import org.junit.Test;

/** Lines typed input does not build; CommandParserTest covers the rest through the parser. */
public class IrcCommandLineTest {

    @Test
    public void joinsAndParts() {
        assertEquals("JOIN #a", new JoinRequest("#a").toIrcLine());
        assertEquals("PART #chat", new IrcPartCommand("#chat", " ").toIrcLine());
    }

    @Test
    public void ctcpNotice() {
        assertEquals("NOTICE bob :\u0001VERSION\u0001", new IrcMessageCommand(0, "bob", "VERSION", true).toIrcLine());
    }

    @Test
    public void modeWithoutArgument() {
        assertEquals("MODE #c -m", new IrcModeCommand("#c", "m", null, false).toIrcLine());
    }

    @Test
    public void registration() {
        assertEquals("AUTHENTICATE PLAIN", new IrcSimpleCommand("PLAIN", 0).toIrcLine());
        assertEquals("CAP REQ :sasl multi-prefix", new IrcCapTopicCommand(0, "REQ", "sasl multi-prefix").toIrcLine());
        assertEquals("CAP LS 302", new IrcCapTopicCommand(0, "LS", "302").toIrcLine());
        assertEquals("CAP END", new IrcCapTopicCommand().toIrcLine());
        assertEquals("USER ident 0 * :Real Name", new IrcKickUserCommand("ident", "0", "Real Name", 13, 0).toIrcLine());
    }
}
