/*
 * Holds the quit reason, which is the body with one leading colon removed. A null body throws
 * NullPointerException.
 */
package irc.message;

public final class QuitMessage extends Message {

    public final String reason;

    public QuitMessage(String tags, String prefix, String command, String body) {
        super(tags, prefix, command, body);

        String content = body;
        if (content.startsWith(":")) {
            content = content.substring(1);
        }

        this.reason = content;
    }
}
