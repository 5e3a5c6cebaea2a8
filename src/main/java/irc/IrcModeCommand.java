package irc;

// MODE command: target, mode letters, optional argument, and whether the modes are set or removed.
public final class IrcModeCommand implements IrcCommand {
    public final String target;

    public boolean adding;
    public final String modes;

    public IrcModeCommand(String target, String modes, String argument, boolean adding) {
        this.target = target;
        this.adding = adding;
        this.modes = modes;
        this.argument = argument;
    }

    public final String argument;

    @Override
    public final String toIrcLine() {
        // One sign covers every letter: "#chan", "ov", adding true gives "MODE #chan +ov".
        StringBuilder b = new StringBuilder("MODE ").append(this.target).append(' ').append(adding ? '+' : '-').append(this.modes);
        // With an argument: "#chan", "o", "bob", false gives "MODE #chan -o bob".
        if (this.argument != null)
            b.append(' ').append(this.argument);
        return b.toString();
    }

}
