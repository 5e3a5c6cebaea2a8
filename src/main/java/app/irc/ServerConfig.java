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
	public final boolean equals(Object j) {
		if (j == (Object)(this)) return true;
		if (!(j instanceof ServerConfig)) return false;
		final ServerConfig o = (ServerConfig)(j);
		// Equality covers superclass state, port, ssl, host and characterSet. id, networkDefault
		// and network are not compared.
		if (!super.equals(j)) return false; else {
			if (port != o.port)
			{
				return false;
			}
			if (ssl != o.ssl)
			{
				return false;
			}
			String l = this.host;
			String l2 = o.host;
			if (l == null ?
					l2 != null :
					!l.equals(l2))
			{
				return false;
			}
			String l3 = this.characterSet;
			String l4 = o.characterSet;
			if (l3 == null ?
					l4 != null :
					!l3.equals(l4))
			{
				return false;
			}
		}
		return true;
		
		
		
	}
	
	@Override
	public final int hashCode() {
		// This hashes the same fields that equals compares, so equal configs hash equally. 79, 97
		// and 43 are fixed values for true, false and null.
		int i = super.hashCode();
		i = i * 59 + port;
		i = i * 59 + (ssl ? 79 : 97);
		String l = host;
		i = i * 59 + (l == null ? 43 : l.hashCode());
		String l2 = characterSet;
		return i * 59 + (l2 == null ? 43 : l2.hashCode());
	}
	
	@Override
	public final String toString() {
		// connected is always reported as false.
		return "Server(id=" + id + ", host=" + host + ", port=" + port + ", ssl=" + ssl + ", characterSet=" + characterSet + ", networkDefault=" + networkDefault + ", connected=false, network=" + (network != null ? network.name : null) + ")";
	}
}
