package app.storage;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import app.irc.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Message write queue of the service: enabled (pref EnableMessageStorage), the lock, the database,
 * the pending messages and the running flush task (DbLoadTask kind 0), null when idle.
 */
public final class MessageWriteQueue {
    public volatile boolean enabled;
    public final Object lock = new Object();
    public final SQLiteDatabase database;
    public final List<Message> pending = new ArrayList<>();
    public AsyncTask flushTask;

    public MessageWriteQueue(SQLiteDatabase database, boolean enabled) {
        this.database = database;
        this.enabled = enabled;
    }

    /**
     * Queues the message and starts a flush unless one is running. Call on the main thread.
     */
    public final void enqueue(Message message) {
        // When storage is disabled, messages are dropped without being queued.
        if (!enabled) {
            return;
        }
        // pending is shared with the flush task's thread, so additions hold the lock.
        synchronized (lock) {
            pending.add(message);
        }
        // flushTask is checked and set without the lock, hence main thread only. The task must
        // reset it to null, or no later flush starts.
        if (flushTask == null) {
            DbLoadTask task = new DbLoadTask(0, this);
            flushTask = task;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
