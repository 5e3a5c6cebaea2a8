/*
 * Parses a channel event from the raw body into actor, channel, target and message, with kind
 * choosing the layout. Invite (1) and a channel-first event (2) read fixed word positions, and any
 * other kind treats the first word as the actor and the rest as channel and text. Everything
 * happens in the constructor, and fields the layout does not supply stay null.
 */
package irc.message;

public final class ChannelEventMessage extends Message {

    /**
     * The event code passed in; it both selects the parse below and is kept for callers.
     */
    public final int kind;

    public String actor;
    public String channel;
    public String target;
    public String message;

    public ChannelEventMessage(int eventCode, String tags, String prefix, String command, String body) {
        super(tags, prefix, command, body);

        this.kind = eventCode;

        switch (eventCode) {
            case 1: { // invite
                // For example, "alice bob :#room" gives actor "alice", target "bob", channel
                // "#room" and message "alice invited bob into the channel". A body with fewer than
                // two spaces makes substring(0, -1) throw StringIndexOutOfBoundsException.
                String content = body;
                int firstSpacePos = content.indexOf(' ');
                this.actor = content.substring(0, firstSpacePos);
                content = content.substring(firstSpacePos + 1);
                firstSpacePos = content.indexOf(' ');
                this.target = content.substring(0, firstSpacePos);
                content = content.substring(firstSpacePos + 1);

                if (content.startsWith(":")) {
                    content = content.substring(1);
                }

                this.channel = content;
                this.message = String.format("%s invited %s into the channel", this.actor, this.target);
                break;
            }
            case 2: {
                // The actor here is the prefix exactly as given, with no colon stripped.
                this.actor = prefix;
                // For example, "#room bob :too noisy" gives channel "#room", target "bob" and
                // message "too noisy". A body with no space throws here.
                int firstSpacePos = body.indexOf(' ');
                this.channel = body.substring(0, firstSpacePos);
                String content = body.substring(firstSpacePos + 1);
                firstSpacePos = content.indexOf(' ');

                if (firstSpacePos > -1) {
                    this.target = content.substring(0, firstSpacePos);

                    // A space that is the last character leaves message null.
                    if (content.length() > firstSpacePos + 1) {
                        content = content.substring(firstSpacePos + 1);
                        if (content.startsWith(":")) {
                            content = content.substring(1);
                        }

                        this.message = content;
                    }
                } else {
                    // With no second space, the whole remainder is the target and message stays
                    // null.
                    this.target = content;
                }

                break;
            }
            default:
                int pos = body.indexOf(' ');
                if (pos > -1) {
                    this.actor = body.substring(0, pos);
                    String content = body.substring(pos + 1);

                    // For example, "alice #room :hi there" gives actor "alice", channel "#room"
                    // and message "hi there". Without " :", channel and message stay null.
                    pos = content.indexOf(" :");
                    if (pos > -1) {
                        this.channel = content.substring(0, pos);
                        this.message = content.substring(pos + 2);
                    }

                    // Every word of the remainder goes into target, with one leading colon dropped
                    // from each and a space after each, so the example above gives target "#room
                    // hi there " with a trailing space.
                    StringBuilder targetBuilder = new StringBuilder();
                    String[] words = content.split(" ");

                    for (String word : words) {
                        String line = word;
                        if (word.startsWith(":")) {
                            line = word.substring(1);
                        }

                        targetBuilder.append(line);
                        targetBuilder.append(" ");
                    }

                    this.target = targetBuilder.toString();
                    if (this.target.startsWith(":")) {
                        this.target = this.target.substring(1);
                    }
                } else {
                    // With no space at all, the whole body, minus a leading colon, becomes the
                    // target and the other fields stay null.
                    this.target = body.startsWith(":") ? body.substring(1) : body;
                }
        }
    }
}
