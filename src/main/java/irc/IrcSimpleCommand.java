/*
 * Maps a kind number to a simple IRC command line built from one text field. It also serves as a
 * Gson ObjectConstructor whose construct call throws with that text.
 */
package irc;

import com.google.gson.internal.ObjectConstructor;
import com.google.gson.JsonIOException;

public final class IrcSimpleCommand implements IrcCommand, ObjectConstructor {
    public final int kind;
    
    public String text;

    public IrcSimpleCommand(String text, int kind) {
        this.kind = kind;
        this.text = text;
    }

    /**
     * The default kind 1 with null text renders a bare "AWAY".
     */
    public IrcSimpleCommand() {
        this.kind = 1;
    }

    // Always fails with the stored text as message.
    @Override
    public final Object construct() {
        String text = this.text;
        switch (kind) {
            case 7:
                throw new JsonIOException(text);
            default:
                throw new JsonIOException(text);
        }
    }

    @Override
    public final String toIrcLine() {
        String line;
        String text = this.text;
        switch (kind) {
            case 0:
                line = "AUTHENTICATE";
                break;
            case 1:
                // Null or blank text yields the bare command, otherwise the text follows a colon
                // ("brb" gives "AWAY :brb"); kind 4 does the same for QUIT.
                if (text == null || text.trim().length() <= 0)
                    return "AWAY";
                return String.format("%s :%s", "AWAY", text);
            case 2:
                line = "NICK";
                break;
            case 3:
                line = "PASS";
                break;
            case 4:
                if (text == null || text.trim().length() <= 0)
                    return "QUIT";
                return String.format("%s :%s", "QUIT", text);
            case 5:
                // Kind 5 sends the text unchanged as the whole line.
                return text;
            default:
                line = "SETNAME";
                break;
        }
        // Only SETNAME puts a colon before its parameter; the others join with a space, so kind 2
        // with "bob" gives "NICK bob" and any kind outside 0 to 5 with "A B" gives "SETNAME :A B".
        return String.format("SETNAME".equals(line) ? "%s :%s" : "%s %s", line, text);
    }

    @Override
    public final String toString() {
        switch (kind) {
            case 9:
                // Kind 9 shows the text in angle brackets; other kinds use Object's default form.
                return "<" + this.text + ">";
            default:
                return super.toString();
        }
    }

}
