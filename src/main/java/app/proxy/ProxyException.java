package app.proxy;

import java.io.IOException;

/**
 * The proxy refused or garbled the tunnel request.
 */
public final class ProxyException extends IOException {
    /**
     * As an IOException, it is handled together with the other socket errors from connect.
     */
    public ProxyException(String message) {
        super(message);
    }
}
