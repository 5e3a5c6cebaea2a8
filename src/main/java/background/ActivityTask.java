package background;

import app.irc.MessageStore;
import app.storage.IrcDatabaseHelper;

import co.zalsavik.coreirc.MainActivity;

import java.util.Date;
import java.util.List;

/**
 * Background work on the activity's database. Kind 3 deletes the messages of the given stores
 * logged up to the given time.
 */
public final class ActivityTask implements Runnable {
    public final MainActivity activity;
    public final List<MessageStore> stores;
    public final Date before;
    public final int kind;

    public ActivityTask(MainActivity activity, List<MessageStore> stores, Date before, int kind) {
        this.activity = activity;
        this.stores = stores;
        this.before = before;
        this.kind = kind;
    }

    @Override
    public void run() {
        // One call covers all the given stores; messages logged after before are kept.
        IrcDatabaseHelper.deleteMessagesBefore(stores, before, activity.database);
    }
}
