package app.irc;

import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final int sortKey;
    public final String direction;

    /**
     * Sort key 0 orders by access level. Any other key orders by nickname, ignoring case.
     */
    public SortComparator(String str, int i) {
        this.sortKey = i;
        this.direction = str;
    }

    public final int compareEntries(User user, User user2) {
        String str = this.direction;
        switch (this.sortKey) {
            case 0:
                int i = user.accessLevel;
                int i2 = user2.accessLevel;
                // Only "ASC", in any case, sorts ascending. Every other direction, including null,
                // sorts descending.
                return "ASC".equalsIgnoreCase(str) ? Integer.compare(i, i2) : Integer.compare(i2, i);
            default:
                // Throws if either nickname is null.
                return "ASC".equalsIgnoreCase(str) ? user.nickname.compareToIgnoreCase(user2.nickname) : user2.nickname.compareToIgnoreCase(user.nickname);
        }
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.sortKey) {
            case 0:
                return compareEntries((User) obj, (User) obj2);
            default:
                return compareEntries((User) obj, (User) obj2);
        }
    }
}
