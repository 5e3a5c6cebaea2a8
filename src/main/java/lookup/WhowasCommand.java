package lookup;

import irc.IrcCommand;

/**
 * WHOWAS command for a nick that is no longer online.
 */
public final class WhowasCommand implements IrcCommand {

    public final String nick;

    public WhowasCommand(String nick) {
        this.nick = nick;
    }

    @Override
    public final String toIrcLine() {
        // The nick follows WHOWAS as its single parameter, unchanged.
        return String.format("%s %s", "WHOWAS", this.nick);
    }

}
