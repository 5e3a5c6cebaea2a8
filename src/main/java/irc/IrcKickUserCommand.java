/*
 * Builds one of two outgoing lines from the same three strings, and kind decides which. Kind 13
 * gives a USER registration line and any other kind gives a KICK line. The second constructor
 * stores the kind it is given and ignores flags, while the first always sets kind 0.
 */
package irc;

/**
 * KICK command (channel, nick, reason), or with kind 13 the USER registration line
 * (user name, mode, real name).
 */
public final class IrcKickUserCommand implements IrcCommand {
    public final int kind;

    public final String first;
    public final String second;
    public final String text;

    public IrcKickUserCommand(String channel, String nick, String reason) {
        this.kind = 0;
        this.first = channel;
        this.second = nick;
        this.text = reason;
    }

    public IrcKickUserCommand(String user, String mode, String realName, int kind, int flags) {
        this.kind = kind;
        this.first = user;
        this.second = mode;
        this.text = realName;
    }

    @Override
    public final String toIrcLine() {
        if (this.kind == 13) {
            // For example, user u, mode 0 and real name Bob give "USER u 0 * :Bob"; the '*' fills
            // the unused parameter.
            return String.format("%s %s %s * :%s", "USER", this.first, this.second, this.text);
        }
        StringBuilder b = new StringBuilder("KICK ").append(this.first).append(' ').append(this.second);
        // A null, empty or blank reason adds no trailing parameter, so channel #c, nick bob and
        // reason "  " give "KICK #c bob".
        if (this.text != null && this.text.trim().length() > 0) {
            b.append(" :").append(this.text);
        }
        return b.toString();
    }

}
