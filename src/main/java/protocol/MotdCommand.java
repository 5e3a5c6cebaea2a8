package protocol;

import irc.IrcCommand;

/**
 * MOTD command, asking the server for its message of the day.
 */
public final class MotdCommand implements IrcCommand {
    public final int kind;

    public MotdCommand(int kind) {
        this.kind = kind;
    }

    @Override
    public final String toIrcLine() {
        // Always the bare MOTD line, whatever kind holds.
        return "MOTD";
    }

}
