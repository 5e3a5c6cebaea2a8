/*
 * Checks parsing of channel member entries: the status prefixes and the user@host part are dropped
 * from the nick, the highest status prefix is kept, and nicks compare without regard to case.
 */
package members;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Channel members from NAMES entries and prefixes. */
public class ChannelMemberTest {

    @Test
    public void namesEntryKeepsHighestStatusAndBareNick() {
        ChannelMember member = ChannelMember.parse("+@bob!u@host");
        assertEquals("bob", member.nick);
        assertEquals("@", member.getPrefix());
        assertEquals(new ChannelMember("BOB"), member);
    }

    @Test
    public void stripPrefixGivesBareNick() {
        assertEquals("bob", ChannelMember.stripPrefix("%bob!u@host"));
        assertEquals("irc.example.net", ChannelMember.extractNick(":irc.example.net"));
    }
}
