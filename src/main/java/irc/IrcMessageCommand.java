package irc;

public final class IrcMessageCommand implements IrcCommand {
    public int kind;

    public boolean adding;
    public final String target;
    public final String message;

    public IrcMessageCommand(String target, String message, boolean adding) {
        this.kind = 2;
        this.target = target;
        this.adding = adding;
        this.message = message;
    }

    public IrcMessageCommand(int kind, String target, String message, boolean adding) {
        this((kind != 1 ? 0 : 1), target, message);
        this.adding = adding;
    }

    public IrcMessageCommand(int kind, String target, String message) {
        this.kind = kind;
        this.target = target;
        this.message = message;
    }

    @Override
    public final String toIrcLine() {
        int kind = this.kind;
        if (kind == 0) {
            if (this.adding) {
                return String.format("%s %s :\u0001%s\u0001", "NOTICE", this.target, this.message);
            }

            return String.format("%s %s :%s", "NOTICE", this.target, this.message);

        } else if (kind == 1) {
            if (this.adding) {
                return String.format("%s %s :\u0001%s\u0001", "PRIVMSG", this.target, this.message);
            }

            return String.format("%s %s :%s", "PRIVMSG", this.target, this.message);
        } else {
            StringBuilder b = new StringBuilder("MODE ").append(this.target).append(' ').append(this.adding ? '+' : '-').append(this.message);
            return b.toString();
        }
    }

}
