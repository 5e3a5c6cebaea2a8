package irc;

public final class IrcCapTopicCommand implements IrcCommand {
    public int kind;
    
    public final String text;
    public final String target;

    public IrcCapTopicCommand(int i, String str, String str2) {
        this.kind = i;
        this.target = str;
        this.text = str2;
    }

    public IrcCapTopicCommand() {
        this(0, "END", null);
    }

    @Override
    public final String toIrcLine() {
        String str = this.text;
        String str2 = this.target;
        switch (this.kind) {
            case 0:
                if (str != null && str.trim().length() > 0) {
                    return "REQ".equalsIgnoreCase(str2) ? String.format("%s %s :%s", "CAP", str2, str) : String.format("%s %s %s", "CAP", str2, str);
                }
                return String.format("%s %s", "CAP", str2);
            default:
                StringBuilder b = new StringBuilder("TOPIC ").append(str2);
                if (str != null) {
                    b.append(" :").append(str);
                }
                return b.toString();
        }
    }

}
