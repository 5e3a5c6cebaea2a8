package irc;

import android.net.ConnectivityManager;
import android.os.Trace;
import android.util.Log;

import cache.CacheEntry;
import cache.DiskCache;

import com.bumptech.glide.manager.o_2;
import com.bumptech.glide.manager.p_2;
import com.bumptech.glide.manager.s_2;

import modules.IrcMessages;

import net.ConnectivitySupplier;

import supplier.ValueSupplier;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// Depending on the constructor this acts as a MODE command, a network callback registration,
// a lazily built registry supplier or an editor of a disk cache entry.
public final class ConnectivityMonitor implements IrcCommand, ValueSupplier, p_2 {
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

    public ConnectivityMonitor(ConnectivitySupplier supplier, o_2 listener) {
        this.callback = new s_2(this);
        this.connectivityRef = supplier;
        this.registry = listener;
    }

    public ConnectivityMonitor(com.bumptech.glide.b_2 owner, ArrayList list, IrcMessages ircMessages) {
        this.registry = owner;
        this.connectivityRef = list;
        this.callback = ircMessages;
    }

    public ConnectivityMonitor(DiskCache cache, CacheEntry entry) {
        this.callback = cache;
        this.registry = entry;
        this.connectivityRef = entry.readable ? null : new boolean[cache.lengthOfIdentifiers];
    }

    @Override
    public final void a() {
        ((ConnectivityManager) ((ValueSupplier) this.connectivityRef).get())
                .unregisterNetworkCallback((ConnectivityManager.NetworkCallback) callback);
    }

    @Override
    public final boolean b() {
        registered = ((ConnectivityManager) ((ValueSupplier) this.connectivityRef).get()).getActiveNetwork() != null;
        try {
            ((ConnectivityManager) ((ValueSupplier) this.connectivityRef).get()).registerDefaultNetworkCallback((ConnectivityManager.NetworkCallback) callback);
            return true;
        } catch (RuntimeException e) {
            if (Log.isLoggable("ConnectivityMonitor", Log.WARN)) {
                Log.w("ConnectivityMonitor", "Failed to register callback", e);
            }
            return false;
        }
    }

    @Override
    public final String toIrcLine() {
        StringBuilder b = new StringBuilder("MODE ").append((String) this.registry).append(' ').append(registered ? '+' : '-').append((String) this.connectivityRef);
        String str = (String) callback;
        if (str != null)
            b.append(' ').append(str);
        return b.toString();
    }

    @Override
    public final Object get() {
        if (this.registered) {
            throw new IllegalStateException("Recursive Registry initialization! In your AppGlideModule and LibraryGlideModules, Make sure you're using the provided Registry rather calling glide.getRegistry()!");
        } else {
            Trace.beginSection("Glide registry");
            this.registered = true;

            Object result;
            try {
                result = com.bumptech.glide.d_2.v((com.bumptech.glide.b_2) this.registry, (List) this.connectivityRef);
            } finally {
                this.registered = false;
                Trace.endSection();
            }
            return result;
        }
    }

    public final void completeEdit() throws IOException {
        DiskCache.completeEdit((DiskCache) callback, this, false);
    }

    public final File getCacheFile() {
        synchronized (((DiskCache) callback)) {
            if (((CacheEntry) this.registry).currentEditor != this) {
                throw new IllegalStateException();
            } else {
                if (!((CacheEntry) this.registry).readable) {
                    ((boolean[]) this.connectivityRef)[0] = true;
                }

                File file = ((CacheEntry) this.registry).files[0];
                ((DiskCache) callback).directory.mkdirs();
                return file;
            }
        }
    }

}
