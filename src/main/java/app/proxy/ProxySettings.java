/*
 * Immutable proxy endpoint and credentials passed to ProxyConnection.connect, which opens its
 * socket to this host and port before tunnelling to the IRC server.
 */
package app.proxy;

/**
 * Proxy preferences read by ConnectionManagerService.loadProxySettings; type is "HTTP" or "SOCKS5".
 */
public final class ProxySettings {
    public final int port;
    public final String type;
    public final String host;
    public final String username;
    public final String password;

    public ProxySettings(int port, String type, String host, String username, String password) {
        this.port = port;
        this.type = type;
        this.host = host;
        this.username = username;
        this.password = password;
    }
}
