/*
 * Splits a numeric reply into a source and a text, choosing the layout by numeric. Kind 1 reads
 * the source from the prefix, kinds 2 to 4 read it from the body, and kind 4 first skips one word.
 * Every other numeric takes the first word as source and the rest as text.
 */
package irc.message;

public final class NumericMessage extends Message {

    public final int kind;
    public String source;
    public String text;

    public NumericMessage(int numeric, String tags, String prefix, String command, String body) {
        super(tags, prefix, command, body);

        this.kind = numeric;

        switch (numeric) {
            default:
                // A body with no space throws StringIndexOutOfBoundsException here.
                int defaultSpacePos = body.indexOf(' ');
                this.source = body.substring(0, defaultSpacePos);
                this.text = body.substring(defaultSpacePos + 1);

                if (this.text.startsWith(":")) {
                    this.text = this.text.substring(1);
                }

                break;
            case 1:
                this.source = prefix.startsWith(":") ? prefix.substring(1) : prefix;
                this.text = body.startsWith(":") ? body.substring(1) : body;
                break;
            case 2:
            case 3:
            case 4:
                String msgBody = body;

                int pos;
                if (this.kind == 4) {
                    pos = msgBody.indexOf(' ');
                    if (pos > -1) {
                        msgBody = body.substring(pos + 1);
                    }
                }

                // Text starts two characters past the space, so the character after it is dropped,
                // as in "srv :hello" giving source "srv" and text "hello".
                pos = msgBody.indexOf(' ');
                if (pos > -1) {
                    this.source = msgBody.substring(0, pos);
                    this.text = msgBody.substring(pos + 2);
                } else if (this.kind == 2) {
                    this.source = msgBody.startsWith(":") ? msgBody.substring(1) : msgBody;
                }
        }
    }
}
