/*
 * Base class for a connection that does a proxy handshake and manages a broadcast receiver. Its
 * two untyped fields change meaning with the caller: owner is used as a BufferedWriter or as a
 * Context, receiver as a BufferedReader or as a BroadcastReceiver. connectThroughProxy sends an
 * HTTP CONNECT over the writer and reader pair, or runs a SOCKS5 handshake over openSocket's
 * streams, and throws ProxyException when a step is rejected; other proxy types send nothing.
 * registerReceiver and unregisterReceiver manage an ActionReceiver of kind 0, which calls
 * onConnected when a matching broadcast arrives.
 */
package app.irc3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Base64;

import app.proxy.ProxyException;
import app.proxy.ProxySettings;
import i2.AppUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public abstract class ProxyConnection {
    public Object owner;
    public Object receiver;

    public ProxyConnection() {
    }

    public abstract int getPriority();

    public abstract IntentFilter createIntentFilter();

    public abstract void onConnected();

    public abstract Socket openSocket();

    /**
     * Appends CRLF; nothing is flushed here, so the caller must flush the writer.
     */
    public final void writeLine(String line) throws IOException {
        ((BufferedWriter) this.owner).write(line + "\r\n");
    }

    /**
     * Does nothing when there is no receiver; the field is cleared afterwards, so a second call is
     * also a no-op.
     */
    public final void unregisterReceiver() {
        Object current = this.receiver;
        if ((BroadcastReceiver) current != null) {

            try {
                ((Context) this.owner).unregisterReceiver((BroadcastReceiver) current);
            } catch (IllegalArgumentException e) {
                // receiver was not registered
            }

            this.receiver = null;
        }

    }

    public final void connectThroughProxy(ProxySettings proxySettings, String host, int port) throws IOException {

        String type = proxySettings.type;
        String password = proxySettings.password;
        // A blank password is sent as an empty string in both protocols.
        if (AppUtils.isStringBlank(password)) {
            password = "";
        }
        // The type is compared ignoring case; a type other than HTTP or SOCKS5 makes the method
        // return without sending anything.
        boolean isHttp = "HTTP".equalsIgnoreCase(type);
        String username = proxySettings.username;

        if (isHttp) {
            BufferedWriter writer = (BufferedWriter) this.owner;
            BufferedReader reader = (BufferedReader) this.receiver;
            String credentials;
            if (!AppUtils.isStringBlank(username)) {
                // The credentials are "username:password" in UTF-8, Base64 without line wraps:
                // "a:b" becomes "YTpi". They are sent only when a username is set.
                credentials = Base64.encodeToString(String.format("%s:%s", username, password).getBytes(StandardCharsets.UTF_8.name()), Base64.NO_WRAP);
            } else {
                credentials = null;
            }

            // Port 6697 gives "CONNECT <host>:6697 HTTP/1.0". The blank line ends the request, and
            // flush is needed because the writer is buffered.
            writer.write(String.format("CONNECT %s:%d HTTP/1.0\r\n", host, Integer.valueOf(port)));
            if (credentials != null) {
                writer.write(String.format("Proxy-Authorization: Basic %s\r\n", credentials));
            }

            writer.write("\r\n");
            writer.flush();
            String statusLine = reader.readLine();
            if (AppUtils.isStringBlank(statusLine)) {
                throw new ProxyException("Invalid proxy response.");
            }

            // status line split into version, code and reason
            ArrayList<String> parts = new ArrayList<>();
            // Splits on the first two spaces: "HTTP/1.0 200 Connection established" gives
            // ["HTTP/1.0", "200", "Connection established"]; "HTTP/1.0 407" gives ["HTTP/1.0",
            // "407"]; a line without spaces gives one part.
            if (!AppUtils.isStringBlank(statusLine)) {
                int space = statusLine.indexOf(' ');
                String rest;
                if (space > -1) {
                    parts.add(statusLine.substring(0, space));
                    rest = statusLine.substring(space + 1);
                } else {
                    rest = statusLine;
                }
                int nextSpace = rest.indexOf(' ');
                if (nextSpace > -1) {
                    parts.add(rest.substring(0, nextSpace));
                    parts.add(rest.substring(nextSpace + 1));
                } else {
                    parts.add(rest);
                }
            }

            int status;
            // The status code comes from the second part; with fewer than two parts, or text that
            // is not a number, status is 0 and the check below fails.
            if (parts.size() > 1) {
                status = AppUtils.parseIntOrZero(parts.get(1));
            } else {
                status = 0;
            }

            if (status != 200) {
                // The reason is the third part when there is one, otherwise the whole line:
                // "HTTP/1.0 407" is reported as "407 HTTP/1.0 407".
                String reason = parts.size() == 3 ? parts.get(2) : statusLine;
                throw new ProxyException(String.format("%d %s", Integer.valueOf(status), reason));
            }
            // the response headers end at a blank line
            while (!AppUtils.isStringBlank(reader.readLine())) {
            }
        } else if ("SOCKS5".equalsIgnoreCase(type)) {
            InputStream inputStream = openSocket().getInputStream();
            OutputStream outputStream = openSocket().getOutputStream();
            byte[] buffer = new byte[1024];
            // greeting: version 5, one method, no authentication (0) or username/password (2)
            outputStream.write(new byte[]{5, 1, AppUtils.isStringBlank(username) ? (byte) 0 : (byte) 2}, 0, 3);
            // The reply must hold two bytes, version 5 first and the chosen method second.
            if (inputStream.read(buffer, 0, 2) < 2 || buffer[0] != 5) {
                throw new ProxyException("Invalid SOCKS5 response.");
            }
            byte method = buffer[1];
            // A reply method of 0xFF arrives as the signed byte -1, so method < 0 rejects it along
            // with any value above 127.
            if (method == 255 || method < 0) {
                throw new ProxyException("Client methods unacceptable.");
            }
            if (method == 2) {
                Charset charset = StandardCharsets.UTF_8;
                byte[] usernameBytes = username.getBytes(charset.name());
                byte[] passwordBytes = password.getBytes(charset.name());
                ArrayList<Byte> authRequest = new ArrayList<>();
                // The username/password request is version 1, then a length byte and the username,
                // then a length byte and the password: "bob" and "pw" give 1, 3, b, o, b, 2, p, w.
                // Each length is cast to a byte, so each part must fit in 255 bytes.
                authRequest.add(Byte.valueOf((byte) 1));
                authRequest.add(Byte.valueOf((byte) usernameBytes.length));
                authRequest.addAll(AppUtils.toByteList(usernameBytes));
                authRequest.add(Byte.valueOf((byte) passwordBytes.length));
                authRequest.addAll(AppUtils.toByteList(passwordBytes));
                byte[] authBytes = new byte[authRequest.size()];
                for (int index = 0; index < authRequest.size(); index++) {
                    authBytes[index] = authRequest.get(index);
                }
                outputStream.write(authBytes);
                // The reply must be exactly two bytes starting with version 1; a second byte of 0
                // means success.
                if (inputStream.read(buffer, 0, 2) != 2 || buffer[0] != 1) {
                    throw new ProxyException("Invalid SOCKS5 authentication response.");
                }
                if (buffer[1] != 0) {
                    throw new ProxyException("Authentication failed.");
                }
            }

            // CONNECT request with a domain name address
            byte[] hostBytes = host.getBytes(StandardCharsets.UTF_8.name());
            ArrayList<Byte> request = new ArrayList<>();
            // The request is version 5, command 1 (CONNECT), reserved 0, address type 3 (domain
            // name), then the length-prefixed host and a two-byte big-endian port: 6697 = 0x1A29
            // is sent as 0x1A, 0x29.
            request.add(Byte.valueOf((byte) 5));
            request.add(Byte.valueOf((byte) 1));
            request.add(Byte.valueOf((byte) 0));
            request.add(Byte.valueOf((byte) 3));
            request.add(Byte.valueOf((byte) hostBytes.length));
            request.addAll(AppUtils.toByteList(hostBytes));
            request.add(Byte.valueOf((byte) (port >> 8 & 0xff)));
            request.add(Byte.valueOf((byte) (port & 0xff)));
            byte[] requestBytes = new byte[request.size()];
            for (int index = 0; index < request.size(); index++) {
                requestBytes[index] = request.get(index);
            }
            outputStream.write(requestBytes);
            byte addressLength = 4;
            // The reply header is version, reply code, reserved byte and address type.
            if (inputStream.read(buffer, 0, 4) != 4 || buffer[0] != 5) {
                throw new ProxyException("Invalid SOCKS5 response.");
            }

            byte reply = buffer[1];
            // Codes 1 to 8 map to their SOCKS5 meanings; any other non-zero code gets the generic
            // message.
            if (reply != 0) {
                String error;
                switch (reply) {
                    case 1:
                        error = "General SOCKS server failure.";
                        break;
                    case 2:
                        error = "Connection not allowed.";
                        break;
                    case 3:
                        error = "Network unreachable.";
                        break;
                    case 4:
                        error = "Host unreachable.";
                        break;
                    case 5:
                        error = "Connection refused.";
                        break;
                    case 6:
                        error = "TTL expired.";
                        break;
                    case 7:
                        error = "Command not supported.";
                        break;
                    case 8:
                        error = "Address type not supported.";
                        break;
                    default:
                        error = "Unknown SOCKS error.";
                        break;
                }

                throw new ProxyException(error);
            }

            // skip the bound address and port of the reply
            byte addressType = buffer[3];
            // The address length depends on the type: 1 (IPv4) keeps 4, 4 (IPv6) gives 16, 3 reads
            // a length byte, and an unknown type gives 0.
            if (addressType != 1) {
                if (addressType != 3) {
                    addressLength = addressType != 4 ? (byte) 0 : (byte) 16;
                } else {
                    if (inputStream.read(buffer, 0, 1) == 0) {
                        throw new ProxyException("Invalid SOCKS5 response.");
                    }
                    addressLength = buffer[0];
                }
            }
            // Consumes the bound address plus its 2-byte port, 6 bytes for IPv4, so later reads
            // start at the tunnelled data.
            inputStream.read(buffer, 0, addressLength + 2);
        }

    }

    /**
     * Any earlier registration is dropped first, which also nulls the field, so each call
     * registers a new ActionReceiver. Nothing is registered when the filter is null or has no
     * actions. owner must be a Context here.
     */
    public final void registerReceiver() {
        unregisterReceiver();
        IntentFilter filter = createIntentFilter();
        if (filter != null && filter.countActions() != 0) {
            if ((BroadcastReceiver) this.receiver == null) {
                this.receiver = new ActionReceiver(0, this);
            }

            ((Context) this.owner).registerReceiver((BroadcastReceiver) this.receiver, filter);
        }

    }

    /**
     * Sets both fields directly; the HTTP path and writeLine need receiver to be a BufferedReader
     * and owner a BufferedWriter.
     */
    public ProxyConnection(Object receiver, Object owner) {
        this.receiver = receiver;
        this.owner = owner;
    }

    /**
     * The Context becomes owner for registering the receiver; receiver starts null.
     */
    public ProxyConnection(Context delegate) {
        this.owner = delegate;
    }
}
