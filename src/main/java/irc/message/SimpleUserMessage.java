/*
 * A concrete UserMessage that adds nothing to the target and text parsing it inherits.
 */
package irc.message;

public final class SimpleUserMessage extends UserMessage {

    public SimpleUserMessage(String tags, String prefix, String command, String body) {
        super(tags, prefix, command, body);
    }
}
