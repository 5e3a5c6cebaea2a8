package irc;

// MODE command: target, mode letters, optional argument, and whether the modes are set or removed.
public final class ConnectivityMonitor implements IrcCommand {
    public final Object registry;

    public boolean registered;
    public final Object connectivityRef;

    public ConnectivityMonitor(String target, String modes, String args, boolean newly) {
        this.registry = target;
        this.registered = newly;
        this.connectivityRef = modes;
        this.callback = args;
    }

    public final Object callback;

    @Override
    public final String toIrcLine() {
        StringBuilder b = new StringBuilder("MODE ").append((String) this.registry).append(' ').append(registered ? '+' : '-').append((String) this.connectivityRef);
        String str = (String) callback;
        if (str != null)
            b.append(' ').append(str);
        return b.toString();
    }

}
