/*
 * Parses a monitor reply into the list of nicks it carries. The first word of the body is skipped,
 * a leading colon is dropped, and the rest is split on commas.
 */
package irc.message;

import java.util.Arrays;
import java.util.List;

public final class MonitorMessage extends UserMessage {

    public List nicks;

    /**
     * The monitor numerics this message type stands for.
     */
    public static final List MONITOR_CODES = Arrays.asList(new Integer[] {
            730,
            731,
            732
    });

    public MonitorMessage(String tags, String prefix, String command, String body) {
        super(tags, prefix, command, body);

        if (body != null) {
            String content = body;
            int pos = body.indexOf(' ');
            if (pos > -1) {
                // For example, "me :a,b" gives nicks ["a", "b"]. A body with no space keeps all of
                // it.
                content = body.substring(pos + 1);
            }

            if (content.startsWith(":")) {
                content = content.substring(1);
            }

            // Arrays.asList returns a fixed-size list, so nicks cannot be added to or removed
            // from. A null body leaves nicks null.
            this.nicks = Arrays.asList(content.split(","));
        }
    }
}
