package irc.message;

/**
 * Common view of messages that have a target, a text and a timestamp.
 */
public interface MessageSource {

    public String getTarget();

    public String getText();

    public long getTime();
}
