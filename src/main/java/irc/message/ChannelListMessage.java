package irc.message;

import java.util.Arrays;
import java.util.List;

import i2.AppUtils;

public final class ChannelListMessage extends Message {

    public String channel;
    public String modes;
    public String topic;
    public int userCount;

    public static final List LIST_CODES = Arrays.asList(new Integer[] {
            321,
            322,
            323
    });

    public ChannelListMessage(String tags, String prefix, String command, String body) {
        super(tags, prefix, command, body);

        // The numeric is read from the command; only 322 is parsed, and other codes leave every
        // field unset.
        int numeric = AppUtils.parseIntOrZero(command);
        // Skips the first word of the body.
        String content = body.substring(body.indexOf(' ') + 1);

        switch (numeric) {
            // For example, "#chan 12 :[+nt] topic" gives channel "#chan", userCount 12, modes
            // "+nt" and topic "topic".
            case 322: {
                int pos = content.indexOf(' ');
                this.channel = content.substring(0, pos);
                content = content.substring(pos + 1);
                pos = content.indexOf(' ');
                this.userCount = AppUtils.parseIntOrZero(content.substring(0, pos));
                content = content.substring(pos + 1);
                if (content.startsWith(":")) {
                    content = content.substring(1);
                }

                int bracketPos = content.indexOf('[');
                int bracketPosEnd = content.indexOf(']');
                // Only a '[' at the very start, with a ']' somewhere after it, counts as a
                // bracketed block; anything else all goes to topic.
                if (bracketPos != 0 || bracketPosEnd <= -1) {
                    this.topic = content;
                    break;
                }

                // Clamps both indexes inside the string, so an empty block such as "[]" gives the
                // end before the start and falls back to topic.
                bracketPos = Math.min(content.length() - 1, bracketPos + 1);
                bracketPosEnd = Math.min(content.length() - 1, bracketPosEnd);

                if (bracketPosEnd < bracketPos) {
                    this.topic = content;
                    break;
                }

                this.modes = content.substring(bracketPos, bracketPosEnd);
                // + 2 skips the ']' and the space after it.
                if (content.length() > bracketPosEnd + 2) {
                    this.topic = content.substring(bracketPosEnd + 2);
                } else {
                    this.topic = "";
                }
            }
        }
    }
}
