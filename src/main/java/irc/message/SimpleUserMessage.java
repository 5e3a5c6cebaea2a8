package irc.message;

/**
 * Uses the UserMessage parsing unchanged.
 */
public final class SimpleUserMessage extends UserMessage {

    public SimpleUserMessage(String rawLine, String prefix, String tags, String body) {
        super(rawLine, prefix, tags, body);
    }
}
