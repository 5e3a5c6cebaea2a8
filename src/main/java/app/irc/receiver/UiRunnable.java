/*
 * A Runnable whose mode picks one of two jobs, with id carrying the number for either. Mode 0
 * updates a ManageStoragePreference: it hides the progress view, shows the formatted size when
 * positive, and reveals the size text and label. Other modes close a DCC session's socket and
 * remove the transfer from the service notifier, but only while the session is open and the id is
 * still active.
 */
package app.irc.receiver;

import android.view.View;

import app.dcc.DccNotifier;
import app.transfer.DccSession;
import i2.AppUtils;

import co.zalsavik.coreirc.ui.ManageStoragePreference;

public final class UiRunnable implements Runnable {
    public final int mode;
    public final Object owner;
    public final Object target;
    public final long id;

    @Override
    public void run() {
        switch(mode) {
            case 0:
                ManageStoragePreference preference = (ManageStoragePreference) target;
                long size = id;
                if (preference != null) {
                    preference.progressView.setVisibility(View.INVISIBLE);
                    // A zero or negative size leaves the old text but still makes it visible.
                    if (size > 0) {
                        String formattedSize = AppUtils.formatSizeWithDecimals(size);
                        preference.sizeText.setText(formattedSize);
                    }
                    preference.sizeText.setVisibility(View.VISIBLE);
                    preference.sizeLabel.setVisibility(View.VISIBLE);
                }
                return;
            default:
                DccSession session = (DccSession) this.target;
                long transferId = id;
                if (session != null && session.open) {
                    app.dcc.IrcBroadcastReceiver receiver = (app.dcc.IrcBroadcastReceiver) owner;
                    DccNotifier notifier = receiver.service.dccNotifier;
                    // Requiring the id in activeTransfers makes a run for an already removed
                    // transfer do nothing.
                    if (notifier != null && notifier.activeTransfers.contains(transferId)) {
                        AppUtils.closeQuietly(session.socket);
                        receiver.service.dccNotifier.onTransferRemoved(transferId);
                    }
                }
        }
    }

    /**
     * Argument order is owner, target, id, then mode.
     */
    public UiRunnable(Object owner, Object target, long id, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.target = target;
        this.id = id;
    }
}
