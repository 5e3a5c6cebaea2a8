package irc.message;

public final class NoticeMessage extends Message {

    public NoticeMessage(String rawLine, String prefix, String tags, String body) {
        super(rawLine, prefix, tags, body);

        // With a null body, the value set by the Message constructor stays in place.
        if (body != null && body.startsWith(":")) {
            this.tags = body.substring(1);
        }
    }
}
