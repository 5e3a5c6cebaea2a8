/*
 * Serves one of two roles, chosen by constructor. The list constructors build an IRC JOIN command,
 * and toIrcLine writes its channels comma-joined, then a space and the comma-joined keys when any
 * are given. The owner and preferences constructor builds a listener that shows or hides a group
 * of preferences when a switch changes.
 */
package app.irc3;

import androidx.preference.Preference;

import irc.IrcCommand;

import java.util.Arrays;
import java.util.List;

/**
 * Kind 12: JOIN command. Channels and keys are comma lists matched by position.
 * Kind 11: shows or hides the proxy settings as the UseProxy switch changes.
 */
public final class JoinRequest implements IrcCommand, Preference.OnPreferenceChangeListener {
    public final int kind;

    public Object owner;
    public Preference[] preferences;

    public final List channels;
    public final List keys;

    public JoinRequest(List channels, List keys, int kind) {
        this.kind = kind;
        this.channels = channels;
        this.keys = keys;
    }

    public JoinRequest(Object owner, Preference[] preferences, int kind) {
        this((List) null, (List) null, kind);
        this.owner = owner;
        this.preferences = preferences;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue must be a Boolean, as a switch preference gives. Each listed preference is
        // shown on true and hidden on false, and returning true lets the change be stored.
        for (Preference each : this.preferences)
            each.setVisible((Boolean) newValue);
        return true;
    }

    public JoinRequest(List channels) {
        this(channels, (List) null, 12);
    }

    public JoinRequest(String channel) {
        this(Arrays.asList(new String[]{channel}));
    }

    @Override
    public final String toIrcLine() {
        StringBuilder builder = new StringBuilder("JOIN ");
        String delim = "";
        // Needs channels set, as the list constructors do. Example: channels [#a, #b] with keys
        // [k] give "JOIN #a,#b k".
        for (int index = 0; index < this.channels.size(); index++) {
            builder.append(delim).append((String) this.channels.get(index));
            delim = ",";
        }
        // A null or empty key list adds nothing, so "JOIN #a" carries no trailing space.
        if (this.keys != null && this.keys.size() > 0) {
            builder.append(' ');
            delim = "";
            for (int index = 0; index < this.keys.size(); index++) {
                builder.append(delim).append((String) this.keys.get(index));
                delim = ",";
            }
        }
        return builder.toString();
    }

}
