/*
 * Base class for user-addressed messages that splits the body into a target and a text. It serves
 * them through MessageSource, and getText stays overridable, which CtcpMessage uses.
 */
package irc.message;

public abstract class UserMessage extends Message implements MessageSource {

    public String target;
    public long time;
    public String text;

    /**
     * A null body, or one without a space, leaves target and text null.
     */
    public UserMessage(String tags, String prefix, String command, String body) {
        super(tags, prefix, command, body);

        if (body == null) {
            return;
        } else {
            // The first word is the target; everything after it is searched for the text.
            int pos = body.indexOf(' ');

            if (pos > -1) {
                this.target = body.substring(0, pos);
                String content = body.substring(pos + 1);

                // The colon marks the trailing text directly after the target.
                if (content.startsWith(":")) {
                    this.text = content.substring(1);
                } else {
                    // When the text does not start right after the target, it begins after the
                    // first " :" and is trimmed. For example, "#room extra :hello " gives text
                    // "hello", and the words before " :" are discarded.
                    pos = content.indexOf(" :");
                    if (pos > -1) {
                        content.substring(0, pos);
                        this.text = content.substring(pos + 2).trim();
                    } else {
                        if (content.startsWith(":")) {
                            content = content.substring(1);
                        }

                        // With no " :" at all, the whole remainder, trimmed, is the text.
                        this.text = content.trim();
                    }
                }
            }
        }
    }

    @Override
    public final long getTime() {
        return this.time;
    }

    @Override
    public final String getTarget() {
        return this.target;
    }

    @Override
    public String getText() {
        return this.text;
    }
}
