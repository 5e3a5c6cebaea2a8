package app.irc.receiver;

import co.zalsavik.coreirc.MainActivity;

/**
 * Holds a reference to a MainActivity in one final field.
 */
public final class ActivityHolder {
    public final MainActivity activity;

    public ActivityHolder(MainActivity activity) {
        this.activity = activity;
    }
}
