/*
 * Formats an INVITE line with the nick before the channel, e.g. nick "bob" and channel "#c" give
 * "INVITE bob #c".
 */
package irc;

public final class IrcInviteCommand implements IrcCommand {

	public final String channel;
    public final String nick;

    public IrcInviteCommand(String nick, String channel) {
        this.nick = nick;
        this.channel = channel;
    }

    @Override
    public final String toIrcLine() {
        return String.format("%s %s %s", "INVITE", this.nick, this.channel);
    }

}
