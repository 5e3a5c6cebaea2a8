package members;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * A member of a channel: nick and the status symbols (~ & @ % +) it holds there, highest first.
 * Members are equal when their nicks are, ignoring case.
 */
public class ChannelMember {

    // Member-status mode letter -> prefix symbol.
    public static final HashMap<Character, Character> prefixSymbols = new HashMap<>();
    // Prefix symbol -> rank, lowest first; members without one rank 9.
    public static final HashMap<String, Integer> CATEGORY_ORDER = new HashMap<>();

    static {
        // Letters and symbols pair by position (q ~, a &, o @, h %, v +). The rank is the index,
        // so ~ ranks 0 and + ranks 4.
        String letters = "qaohv";
        String symbols = "~&@%+";
        for (int i = 0; i < symbols.length(); i++) {
            prefixSymbols.put(letters.charAt(i), symbols.charAt(i));
            CATEGORY_ORDER.put(String.valueOf(symbols.charAt(i)), i);
        }
    }

    /**
     * A lower rank sorts first; any character missing from CATEGORY_ORDER ranks 9, after every
     * known symbol.
     */
    public static final Comparator<Character> MODE_ORDER = (a, b) ->
            Integer.compare(CATEGORY_ORDER.getOrDefault(String.valueOf(a), 9), CATEGORY_ORDER.getOrDefault(String.valueOf(b), 9));

    public String nick;
    public List<Character> modes = new ArrayList<>();

    public ChannelMember() {
    }

    public ChannelMember(String nick) {
        this.nick = nick;
    }

    /**
     * A NAMES entry such as "@+nick" or "@nick!user@host".
     */
    public static ChannelMember parse(String entry) {
        ChannelMember member = new ChannelMember();
        int i = 0;
        // Leading status symbols become modes; the first other character starts the nick. "+@bob"
        // gives modes [@, +].
        while (i < entry.length() && CATEGORY_ORDER.containsKey(String.valueOf(entry.charAt(i)))) {
            member.addMode(entry.charAt(i++));
        }
        // The remainder may still carry !user@host, which extractNick cuts off.
        member.nick = extractNick(entry.substring(i));
        return member;
    }

    /**
     * ":nick!user@host" or "nick!user@host" gives "nick"; a server name stays whole.
     */
    public static String extractNick(String prefix) {
        if (prefix == null) {
            return null;
        }
        if (prefix.startsWith(":")) {
            prefix = prefix.substring(1);
        }
        // Cuts at '!' when there is one, else at '@', so "nick@host" gives "nick".
        int end = prefix.indexOf('!');
        if (end < 0) {
            end = prefix.indexOf('@');
        }
        return end > -1 ? prefix.substring(0, end) : prefix;
    }

    /**
     * "@bob!u@h" gives "bob": status symbols and the user@host part are dropped.
     */
    public static String stripPrefix(String prefix) {
        // Cuts the host first, then the symbols: "@bob!u@h" gives "@bob", then "bob". Null stays
        // null.
        return prefix == null ? null : parse(extractNick(prefix)).nick;
    }

    /**
     * Text usable as a file name: path separators, reserved characters and spaces become '_'.
     */
    public static String sanitize(String name) {
        // Null gives "", never null; "#a b/c" becomes "#a_b_c".
        return name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
    }

    public final void addMode(char mode) {
        // Repeated modes are ignored.
        if (!this.modes.contains(mode)) {
            this.modes.add(mode);
            // Re-sorted on every add, so index 0 always holds the highest status.
            Collections.sort(this.modes, MODE_ORDER);
        }
    }

    /**
     * The highest status symbol held, or "" for none.
     */
    public final String getPrefix() {
        return this.modes.isEmpty() ? "" : String.valueOf(this.modes.get(0));
    }

    @Override
    public boolean equals(Object other) {
        // A member with a null nick equals nothing, not even itself.
        return other instanceof ChannelMember && this.nick != null
                && this.nick.equalsIgnoreCase(((ChannelMember) other).nick);
    }

    @Override
    public int hashCode() {
        // Lower-cased in Locale.ROOT so the hash matches the case-blind equals whatever the device
        // locale.
        return this.nick == null ? 0 : this.nick.toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public String toString() {
        // A member without status prints as the bare nick, "bob"; with @ it prints "@bob".
        return getPrefix() + this.nick;
    }
}
