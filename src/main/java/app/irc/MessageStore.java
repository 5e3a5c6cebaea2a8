/*
 * Records how many bytes are stored for one named target of a network. getKey joins the network
 * and target names, and equals and hashCode cover all three fields.
 */
package app.irc;

/**
 * Stored message size for a named target of a network.
 */
public final class MessageStore
{
	public String networkName, name;
	public long bytes;

	/**
	 * networkName "net" and name "#chat" give "net-#chat". A null part prints as "null".
	 */
	public final String getKey()
	{
		return (String.format("%s-%s", this.networkName, this.name));
	}

	@Override
	public final boolean equals(final Object other)
	{
		MessageStore that;

		if (other == this)
			return (true);
		if (!(other instanceof MessageStore))
			return (false);

		that = (MessageStore)other;
		if (this.bytes != that.bytes)
			return (false);
		if ((this.networkName == null) ? (that.networkName != null) : !this.networkName.equals(that.networkName))
			return (false);
		if ((this.name == null) ? (that.name != null) : !this.name.equals(that.name))
			return (false);
		return (true);
	}

	@Override
	public final int hashCode()
	{
		int result;
		final long bytesValue;

		bytesValue = this.bytes;
		result = 1;
		// Folds the 64-bit byte count into an int by XORing its high and low halves.
		result = result * 59 + (int)(bytesValue ^ (bytesValue >>> 32));
		result = result * 59 + ((this.networkName == null) ? 43 : this.networkName.hashCode());
		result = result * 59 + ((this.name == null) ? 43 : this.name.hashCode());
		return (result);
	}

	@Override
	public final String toString()
	{
		return ("MessageStore(" +
				"networkName=" + this.networkName +
				", name=" + this.name +
				", bytes=" + this.bytes +
				')');
	}
}
