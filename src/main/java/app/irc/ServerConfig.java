/*
 * Holds the connection settings for one server, with value equality. equals and hashCode both
 * build on the base model and otherwise use only port, ssl, host and characterSet. So id,
 * networkDefault and network change neither of them.
 */
package app.irc;

import base.BaseModel;

public final class ServerConfig extends BaseModel {
	public long id;
	public String host;
	public int port;
	public boolean ssl;
	public String characterSet;
	public boolean networkDefault;
	public Network network;
	
	public ServerConfig() {
		super(1);
	}
	
	@Override
	public final boolean equals(Object other) {
		if (other == this) return true;
		if (!(other instanceof ServerConfig)) return false;
		final ServerConfig that = (ServerConfig)(other);
		// Base model equality is checked before any field. A null host or character set is equal
		// only to null.
		if (!super.equals(other)) return false; else {
			if (port != that.port)
			{
				return false;
			}
			if (ssl != that.ssl)
			{
				return false;
			}
			String host = this.host;
			String otherHost = that.host;
			if (host == null ?
					otherHost != null :
					!host.equals(otherHost))
			{
				return false;
			}
			String characterSet = this.characterSet;
			String otherCharacterSet = that.characterSet;
			if (characterSet == null ?
					otherCharacterSet != null :
					!characterSet.equals(otherCharacterSet))
			{
				return false;
			}
		}
		return true;
		
		
		
	}
	
	@Override
	public final int hashCode() {
		int result = super.hashCode();
		result = result * 59 + port;
		// Each step multiplies by 59 and adds the field's hash. True adds 79 and false adds 97,
		// and a null string adds 43, which keeps the hash in line with the null cases that equals
		// allows.
		result = result * 59 + (ssl ? 79 : 97);
		String host = this.host;
		result = result * 59 + (host == null ? 43 : host.hashCode());
		String characterSet = this.characterSet;
		return result * 59 + (characterSet == null ? 43 : characterSet.hashCode());
	}
	
	@Override
	public final String toString() {
		// The text always reports connected=false and gives only the network's name.
		return "Server(id=" + id + ", host=" + host + ", port=" + port + ", ssl=" + ssl + ", characterSet=" + characterSet + ", networkDefault=" + networkDefault + ", connected=false, network=" + (network != null ? network.name : null) + ")";
	}
}
