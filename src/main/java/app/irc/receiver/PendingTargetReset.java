package app.irc.receiver;

import co.zalsavik.coreirc.MainActivity;

/**
 * Runs a second after start-up has opened the pending network: the network and target a
 * notification asked for have been served, so later joins no longer jump to them.
 */
public final class PendingTargetReset implements Runnable {
    public final MainActivity activity;

    public PendingTargetReset(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.pendingNetworkId = -1L;
        activity.pendingTarget = null;
    }
}
