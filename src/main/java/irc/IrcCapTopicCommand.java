/*
 * Renders a CAP line when kind is 0 and a TOPIC line for any other kind; the no-argument
 * constructor yields "CAP END".
 */
package irc;

public final class IrcCapTopicCommand implements IrcCommand {
    public int kind;
    
    public final String text;
    public final String target;

    public IrcCapTopicCommand(int kind, String target, String text) {
        this.kind = kind;
        this.target = target;
        this.text = text;
    }

    public IrcCapTopicCommand() {
        this(0, "END", null);
    }

    @Override
    public final String toIrcLine() {
        String text = this.text;
        String target = this.target;
        switch (this.kind) {
            case 0:
                if (text != null && text.trim().length() > 0) {
                    // Only a REQ subcommand, matched ignoring case, gets a colon before its
                    // non-blank text: target "req" with text "a b" gives "CAP req :a b", while
                    // target "LS" with text "x" gives "CAP LS x".
                    return "REQ".equalsIgnoreCase(target) ? String.format("%s %s :%s", "CAP", target, text) : String.format("%s %s %s", "CAP", target, text);
                }
                return String.format("%s %s", "CAP", target);
            default:
                StringBuilder b = new StringBuilder("TOPIC ").append(target);
                if (text != null) {
                    b.append(" :").append(text);
                }
                return b.toString();
        }
    }

}
