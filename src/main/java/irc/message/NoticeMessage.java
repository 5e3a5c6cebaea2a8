/*
 * Replaces params with the body minus its leading colon; other bodies, null included, stay as
 * given.
 */
package irc.message;

public final class NoticeMessage extends Message {

    public NoticeMessage(String tags, String prefix, String command, String body) {
        super(tags, prefix, command, body);

        if (body != null && body.startsWith(":")) {
            this.params = body.substring(1);
        }
    }
}
