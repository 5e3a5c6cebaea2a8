/*
 * Builds a PART line for one channel with an optional reason.
 */
package irc;

import java.util.Arrays;
import java.util.List;

public final class IrcPartCommand implements IrcCommand {

    /**
     * Fixed-size one-element list made by the single-channel constructor; toIrcLine joins its
     * entries with commas.
     */
    public final List channels;
    public String reason;

	public IrcPartCommand(String channel, String reason) {
		this(channel);
		this.reason = reason;
	}

    public IrcPartCommand(String channel) {
        this.channels = Arrays.asList(new String[]{channel});
    }

	@Override
    public final String toIrcLine() {
        StringBuilder builder = new StringBuilder("PART ");
        String delim = "";
        for (int index = 0; index < this.channels.size(); index++) {
            builder.append(delim).append((String) this.channels.get(index));
            delim = ",";
        }
        // A null or whitespace-only reason is dropped, so "#a" with reason " " gives "PART #a",
        // while reason "bye" gives "PART #a :bye".
        if (this.reason != null && this.reason.trim().length() > 0)
            builder.append(" :").append(this.reason);
        return builder.toString();
    }

}
