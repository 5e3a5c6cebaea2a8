package irc.message;

/**
 * Common view of messages that have an author, a text and a timestamp.
 */
public interface MessageSource {

    public String getNick();

    public String getText();

    public long getTime();
}
