/*
 * Wraps a fixed-capacity SimplePool so that acquire and release both run under one private lock.
 */
package pool;

import androidx.core.util.Pools;

import i2.Intrinsics;

/**
 * A thread-safe pool that runs every access under a lock.
 */
public final class SynchronizedPool extends Pools.SimplePool {

    public final Object lock;

    public SynchronizedPool(int maxPoolSize) {
        super(maxPoolSize);

        this.lock = new Object();
    }

    @Override
    public final Object acquire() {

        synchronized (this.lock) {

            return super.acquire();
        }
    }

    @Override
    public final boolean release(Object instance) {
        // A null instance is rejected before the lock is taken.
        Intrinsics.checkParameterIsNotNull(instance, "instance");

        synchronized (this.lock) {
            return super.release(instance);
        }
    }
}
