/*
 * Orders Channel objects by user count or by name, in the chosen direction, for use with the
 * standard sorting calls.
 */
package app.irc;

import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int sortKey;
    public final String direction;

    /**
     * Sort key 0 orders by user count. Any other key orders by name, ignoring case.
     */
    public SortComparator(String direction, int sortKey) {
        this.sortKey = sortKey;
        this.direction = direction;
    }

    public final int compareEntries(Channel channel, Channel other) {
        String direction = this.direction;
        switch (this.sortKey) {
            case 0:
                int count = channel.userCount;
                int otherCount = other.userCount;
                // Any direction other than ASC, ignoring case, sorts descending, and so does null.
                // E.g. counts 3 and 7 give a negative result under ASC, putting 3 first, and a
                // positive one otherwise.
                return "ASC".equalsIgnoreCase(direction) ? Integer.compare(count, otherCount) : Integer.compare(otherCount, count);
            default:
                // Throws if either name is null.
                return "ASC".equalsIgnoreCase(direction) ? channel.name.compareToIgnoreCase(other.name) : other.name.compareToIgnoreCase(channel.name);
        }
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.sortKey) {
            case 0:
                return compareEntries((Channel) obj, (Channel) obj2);
            default:
                return compareEntries((Channel) obj, (Channel) obj2);
        }
    }
}
