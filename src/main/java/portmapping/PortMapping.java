package portmapping;

import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;

/**
 * A TCP or UDP port that the internet gateway forwards to a host on the LAN, as the arguments of
 * the gateway's AddPortMapping action. The external port is the internal one, without a lease limit.
 */
public final class PortMapping {
    public final UnsignedIntegerTwoBytes externalPort;
    public final UnsignedIntegerTwoBytes internalPort;
    /**
     * A lease of 0 asks the gateway for a mapping without expiry.
     */
    public final UnsignedIntegerFourBytes leaseDuration = new UnsignedIntegerFourBytes(0);
    public final String protocol;
    public final String internalClient;
    /**
     * No remote host, so the mapping is not limited to a single sender.
     */
    public final String remoteHost = null;
    public final String description;

    /**
     * port must lie in 0 to 65535 to fit the two-byte type; the external and internal ports are
     * both set from it.
     */
    public PortMapping(int port, String internalClient, String protocol, String description) {
        this.externalPort = new UnsignedIntegerTwoBytes(port);
        this.internalPort = new UnsignedIntegerTwoBytes(port);
        this.internalClient = internalClient;
        this.protocol = protocol;
        this.description = description;
    }

    @Override
    public String toString() {
        // For example, TCP, port 5000 and client h give "TCP 5000 -> h:5000".
        return protocol + " " + externalPort + " -> " + internalClient + ":" + internalPort;
    }
}
