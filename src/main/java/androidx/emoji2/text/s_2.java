package androidx.emoji2.text;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import app.irc.Message;
import app.storage.DbLoadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Message write queue of the service: a enabled (pref EnableMessageStorage), b lock, c database,
 * d pending messages, e the running flush task (DbLoadTask kind 0), null when idle.
 */
public final class s_2 {
    public volatile boolean a;
    public final Object b = new Object();
    public final Object c;
    public final List<Message> d = new ArrayList<>();
    public AsyncTask e;

    public s_2(SQLiteDatabase database, boolean enabled) {
        this.c = database;
        this.a = enabled;
    }

    /**
     * Queues the message and starts a flush unless one is running. Call on the main thread.
     */
    public final void enqueue(Message message) {
        if (!a) {
            return;
        }
        synchronized (b) {
            d.add(message);
        }
        if (e == null) {
            DbLoadTask task = new DbLoadTask(0, this);
            e = task;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
