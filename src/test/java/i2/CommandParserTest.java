package i2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

/** Typed input, as the chat input sends it, parsed into IRC lines. */
public class CommandParserTest {

    // As NetworkChatFragment sends typed input; ctx null leaves blank reasons blank.
    private static String typed(String input, String target) {
        return Intrinsics.parseCommandWithContext(input, target, 1L, null).toIrcLine();
    }

    private static void assertIncomplete(Runnable parse) {
        try {
            parse.run();
            fail("expected IncompleteCommandException");
        } catch (IncompleteCommandException expected) {
        }
    }

    @Test
    public void joinsAndParts() {
        assertEquals("JOIN #a,#b k1,k2", typed("/join #a,#b k1,k2", "#c"));
        assertEquals("JOIN #a", typed("/j #a", "#c"));
        assertEquals("PART #c", typed("/part", "#c"));
        assertEquals("PART #d :bye now", typed("/leave #d bye now", "#c"));
    }

    @Test
    public void messagesCtcpAndMe() {
        assertEquals("PRIVMSG #c :\u0001ACTION waves\u0001", typed("/me waves", "#c"));
        assertEquals("PRIVMSG bob :hi there", typed("/msg bob hi there", "#c"));
        assertEquals("PRIVMSG bob :\u0001VERSION\u0001", typed("/ctcp bob VERSION", "#c"));
        assertEquals("NOTICE bob :hi", typed("/notice bob hi", "#c"));
    }

    @Test
    public void modes() {
        assertEquals("MODE #c +o bob", typed("/op bob", "#c"));
        assertEquals("MODE #c -v bob", typed("/unvoice bob", "#c"));
        assertEquals("MODE #c +b bob", typed("/ban bob", "#c"));
        assertEquals("MODE #c +k key", typed("/mode #c +k key", "#c"));
        assertEquals("MODE me -i", typed("/mode me -i", "#c"));
        assertEquals("MODE #x +o bob", Intrinsics.parseCommand("/op #x bob").toIrcLine());
    }

    @Test
    public void queries() {
        assertEquals("WHO #c", typed("/who #c", "#c"));
        assertEquals("WHOIS bob", typed("/whois bob", "#c"));
        assertEquals("WHOWAS bob", typed("/whowas bob", "#c"));
        assertEquals("NAMES", typed("/names", "#c"));
        assertEquals("NAMES #c", typed("/names #c", "#c"));
        assertEquals("LIST", typed("/list", "#c"));
        assertEquals("MOTD", typed("/motd", "#c"));
        assertEquals("MONITOR + a,b", typed("/monitor + a,b", "#c"));
    }

    @Test
    public void simpleCommands() {
        assertEquals("NICK bob", typed("/nick bob", "#c"));
        assertEquals("AWAY :gone home", typed("/away gone home", "#c"));
        assertEquals("AWAY", typed("/unaway", "#c"));
        assertEquals("QUIT :see you", typed("/quit see you", "#c"));
        assertEquals("QUIT", typed("/quit", "#c"));
        assertEquals("SETNAME :Real Name", typed("/setname Real Name", "#c"));
        assertEquals("ZNC help", typed("/znc help", "#c"));
        assertEquals("PRIVMSG x :y z", typed("/quote PRIVMSG x :y z", "#c"));
        assertEquals("stats u", Intrinsics.parseCommand("/stats u").toIrcLine());
        assertEquals("hello", Intrinsics.parseCommand("hello").toIrcLine());
    }

    @Test
    public void kickTopicInvite() {
        assertEquals("KICK #c bob :rude", typed("/kick bob rude", "#c"));
        assertEquals("KICK #c bob", typed("/kick bob", "#c"));
        assertEquals("KICK #x bob :rude", Intrinsics.parseCommand("/kick #x bob rude").toIrcLine());
        assertEquals("TOPIC #c", typed("/topic #c", "#c"));
        assertEquals("TOPIC #c :new topic", typed("/topic #c new topic", "#c"));
        assertEquals("INVITE bob #c", typed("/invite bob #c", "#c"));
    }

    @Test
    public void badInputThrowsWhatCallersCatch() {
        assertIncomplete(() -> typed("/join", "#c"));
        assertIncomplete(() -> Intrinsics.parseCommand("/part"));
        assertIncomplete(() -> typed("/mode #c k", "#c"));
        assertIncomplete(() -> typed("/kick bob", "bob"));
        assertNull(Intrinsics.parseCommandWithContext("/nosuch x", "#c", 1L, null));
    }
}
