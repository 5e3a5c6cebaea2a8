/*
 * Collects network ids in a set: onConnect passes each id to add, which inserts it while holding
 * the tracker's lock. Because it is a set, an id that is added twice is stored only once.
 */
package connection;

import android.content.SharedPreferences;

import co.zalsavik.coreirc.service.ConnectionManagerService;

import java.util.HashSet;
import java.util.Set;

/**
 * Records the ids of the networks the service was asked to connect.
 */
public final class ConnectionTracker implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final ConnectionManagerService service;
    /**
     * A plain HashSet, so writes go through the synchronized add; a repeated id leaves the set
     * unchanged.
     */
    public final Set<Long> networkIds = new HashSet<>();

    public ConnectionTracker(ConnectionManagerService service) {
        this.service = service;
    }

    public final synchronized void add(long networkId) {
        networkIds.add(networkId);
    }

    public final void onConnect(long networkId) {
        add(networkId);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    }
}
