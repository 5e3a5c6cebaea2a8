/*
 * Holds one configured network: the identity to use, a name, startup and navigation flags, and
 * lists of servers and channels to autojoin. equals and hashCode cover every field, and the lists
 * are compared by their contents. Two networks with the same id but different server lists are
 * therefore unequal. Changing a list after a Network is placed in a hash-based collection changes
 * its hash code.
 */
package app.irc;

import java.util.ArrayList;
import java.util.List;

/**
 * Configured network definition.
 */
public final class Network
{
	public long id;
	public Identity identity;
	public String name;
	public boolean connectOnStartup;
	public boolean displayInNav;
	/**
	 * Both lists start empty rather than null. They are public, so they can still be set to null,
	 * and equals, hashCode and toString allow for that.
	 */
	public List servers = new ArrayList<>();
	public List autojoinChannels = new ArrayList<>();

	@Override
	public final boolean equals(final Object other)
	{
		Network that;

		if (other == this)
			return (true);
		if (!(other instanceof Network))
			return (false);

		that = (Network)other;
		if (this.id != that.id)
			return (false);
		if (this.connectOnStartup != that.connectOnStartup)
			return (false);
		if (this.displayInNav != that.displayInNav)
			return (false);
		if ((this.identity == null) ? (that.identity != null) : !this.identity.equals(that.identity))
			return (false);
		if ((this.name == null) ? (that.name != null) : !this.name.equals(that.name))
			return (false);
		if ((this.servers == null) ? (that.servers != null) : !this.servers.equals(that.servers))
			return (false);
		if ((this.autojoinChannels == null) ? (that.autojoinChannels != null) : !this.autojoinChannels.equals(that.autojoinChannels))
			return (false);
		return (true);
	}

	@Override
	public final int hashCode()
	{
		int result;
		final long idValue;

		idValue = this.id;
		result = 1;
		result = result * 59 + (int)(idValue ^ (idValue >>> 32));
		// The boolean flags add 79 when true and 97 when false, so the two values hash
		// differently.
		result = result * 59 + (this.connectOnStartup ? 79 : 97);
		result = result * 59 + (this.displayInNav ? 79 : 97);
		result = result * 59 + ((this.identity == null) ? 43 : this.identity.hashCode());
		result = result * 59 + ((this.name == null) ? 43 : this.name.hashCode());
		result = result * 59 + ((this.servers == null) ? 43 : this.servers.hashCode());
		result = result * 59 + ((this.autojoinChannels == null) ? 43 : this.autojoinChannels.hashCode());
		return (result);
	}

	@Override
	public final String toString()
	{
		return ("Network(" +
				"id=" + this.id +
				", identity=" + this.identity +
				", name=" + this.name +
				", connectOnStartup=" + this.connectOnStartup +
				", displayInNav=" + this.displayInNav +
				", servers=" + this.servers +
				", autojoinChannels=" + this.autojoinChannels +
				')');
	}
}
