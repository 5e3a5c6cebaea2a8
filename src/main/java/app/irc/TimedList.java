/*
 * Holds a growable list of entries together with the time the list was created.
 */
package app.irc;

import java.util.ArrayList;
import java.util.Date;

public final class TimedList {
    public ArrayList entries;
    public Date created;

    public TimedList() {
        this.entries = new ArrayList();
        this.created = new Date();
    }
}
