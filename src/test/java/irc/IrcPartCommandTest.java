package irc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IrcPartCommandTest {

    @Test
    public void partWithReasonBecomesPartLine() {
        assertEquals("PART #chat :gone", new IrcPartCommand("#chat", "gone").toIrcLine());
        assertEquals("PART #chat", new IrcPartCommand("#chat", " ").toIrcLine());
    }
}
