package chat;

import irc.IrcCommand;

/**
 * WHO command for a nick, channel or mask.
 */
public final class WhoCommand implements IrcCommand {

    /**
     * Nick, channel or mask, sent after WHO exactly as given.
     */
    public final String mask;

    public WhoCommand(String mask) {
        this.mask = mask;
    }

    @Override
    public final String toIrcLine() {
        // No colon precedes the mask, so the mask travels as one middle parameter.
        return String.format("%s %s", "WHO", this.mask);
    }

}
