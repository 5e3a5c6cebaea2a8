/*
 * Opens the socket of one IRC connection, directly or through a proxy, and wraps it in TLS when
 * kind is 1. It then opens the line reader and writer in the given charset. connect must run
 * before write. With a proxy, the streams are first opened on the raw proxy socket for the tunnel
 * request, and are opened again over TLS if kind is 1.
 */
package app.proxy;

import android.content.IntentFilter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket of one IRC connection, kind 0 plain, 1 TLS, optionally tunnelled through the HTTP or
 * SOCKS5 proxy handshake of app.irc3.ProxyConnection. receiver is the line reader, owner the writer.
 */
public final class ProxyConnection extends app.irc3.ProxyConnection {
    public final int kind;
    public Socket socket;

    public ProxyConnection(int kind) {
        super();
        this.kind = kind;
    }

    public final void connect(String host, int port, String charset, SSLContext sslContext, ProxySettings proxy) throws IOException {
        // A null or blank charset falls back to UTF-8.
        if (charset == null || charset.trim().length() == 0) {
            charset = "UTF-8";
        }
        if (proxy != null) {
            socket = new Socket(proxy.host, proxy.port);
            open(charset);
            // The reader and writer are opened on the proxy socket before the tunnel to the IRC
            // host is requested through it.
            connectThroughProxy(proxy, host, port);
        } else {
            socket = new Socket(host, port);
        }
        if (kind == 1) {
            SSLSocketFactory factory = sslContext != null ? sslContext.getSocketFactory() : (SSLSocketFactory) SSLSocketFactory.getDefault();
            // TLS wraps the already connected socket, either direct or tunnelled, using the IRC
            // host and port. With autoClose true, closing the TLS socket also closes the one
            // beneath it.
            SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, host, port, true);
            sslSocket.startHandshake();
            socket = sslSocket;
            // The streams are opened again over TLS, replacing any plain ones opened for the proxy
            // handshake.
            open(charset);
        } else if (proxy == null) {
            open(charset);
        }
    }

    private void open(String charset) throws IOException {
        receiver = new BufferedReader(new InputStreamReader(socket.getInputStream(), charset));
        owner = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), charset));
    }

    public final void write(String line) throws IOException {
        writeLine(line);
    }

    public final boolean isConnected() {
        return socket != null && socket.isConnected() && !socket.isClosed();
    }

    public final void close() {
        // Errors on close are swallowed. The field stays set, so isConnected then reports false
        // through isClosed.
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }

    @Override
    public final Socket openSocket() {
        return socket;
    }

    @Override
    public final int getPriority() {
        return 0;
    }

    @Override
    public final IntentFilter createIntentFilter() {
        return null;
    }

    @Override
    public final void onConnected() {
    }
}
