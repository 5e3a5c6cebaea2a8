package scram;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for an IRC server with SASL SCRAM-SHA-256 (RFC 5802/7677), which no IRC server of the
 * test network nor Debian's atheme 7.2 offers. Speaks just enough IRC on 127.0.0.1: CAP LS/REQ/END,
 * AUTHENTICATE SCRAM-SHA-256 (900/903, or 904 on a bad proof), NICK/USER, 001 and 376, PING. Stores
 * only the salt, the iteration count and the StoredKey and ServerKey of its one account, and does the
 * server side of the exchange from them. With badServerSignature it sends a wrong v=.
 */
public class ScramIrcServer implements AutoCloseable {
    private static final int ITERATIONS = 4096;
    private final ServerSocket listener;
    private final String account;
    private final byte[] salt = new byte[16];
    private final byte[] storedKey;
    private final byte[] serverKey;
    public volatile boolean badServerSignature;
    /** The account a client logged in as, once the client proof was good. */
    public volatile String loggedIn;

    public ScramIrcServer(String account, String password) throws Exception {
        this.account = account;
        new SecureRandom().nextBytes(salt);
        byte[] salted = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256)).getEncoded();
        storedKey = MessageDigest.getInstance("SHA-256").digest(hmac(salted, "Client Key"));
        serverKey = hmac(salted, "Server Key");
        listener = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket client = listener.accept();
                    Thread session = new Thread(() -> serve(client));
                    session.setDaemon(true);
                    session.start();
                }
            } catch (IOException closed) {
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return listener.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        listener.close();
    }

    private static byte[] hmac(byte[] key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> attributes(String message) {
        Map<String, String> values = new HashMap<>();
        for (String part : message.split(","))
            if (part.indexOf('=') == 1)
                values.put(part.substring(0, 1), part.substring(2));
        return values;
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            Base64.Encoder b64 = Base64.getEncoder();
            String nick = "*", clientFirstBare = null, serverFirst = null, nonce = null, gs2 = null;
            boolean negotiating = false, registered = false, user = false, verified = false;
            String line;
            while ((line = in.readLine()) != null) {
                String[] w = line.split(" ", 3);
                String cmd = w[0].toUpperCase(), arg = w.length > 1 ? w[1] : "";
                String reply = null;
                if (cmd.equals("PING")) {
                    reply = "PONG :" + (arg.startsWith(":") ? arg.substring(1) : arg);
                } else if (cmd.equals("CAP") && arg.equalsIgnoreCase("LS")) {
                    negotiating = true;
                    reply = ":scram.test CAP * LS :sasl=SCRAM-SHA-256";
                } else if (cmd.equals("CAP") && arg.equalsIgnoreCase("REQ")) {
                    String caps = w.length > 2 ? w[2].replaceFirst("^:", "").trim() : "";
                    reply = ":scram.test CAP * " + (caps.equalsIgnoreCase("sasl") ? "ACK" : "NAK") + " :" + caps;
                } else if (cmd.equals("CAP") && arg.equalsIgnoreCase("END")) {
                    negotiating = false;
                } else if (cmd.equals("NICK")) {
                    nick = arg.replaceFirst("^:", "");
                } else if (cmd.equals("USER")) {
                    user = true;
                } else if (cmd.equals("QUIT")) {
                    return;
                } else if (cmd.equals("AUTHENTICATE")) {
                    if (arg.equalsIgnoreCase("SCRAM-SHA-256")) {
                        reply = "AUTHENTICATE +";
                    } else if (clientFirstBare == null && nonce == null && arg.length() > 1) {
                        // client-first-message: gs2-header, n=user, r=client nonce
                        String first = new String(Base64.getDecoder().decode(arg), StandardCharsets.UTF_8);
                        int bare = first.indexOf(',', first.indexOf(',') + 1) + 1;
                        gs2 = first.substring(0, bare);
                        clientFirstBare = first.substring(bare);
                        Map<String, String> a = attributes(clientFirstBare);
                        byte[] random = new byte[18];
                        new SecureRandom().nextBytes(random);
                        nonce = a.get("r") + b64.encodeToString(random);
                        serverFirst = "r=" + nonce + ",s=" + b64.encodeToString(salt) + ",i=" + ITERATIONS;
                        if (!gs2.startsWith("n,") || !account.equals(a.get("n")))
                            reply = ":scram.test 904 " + nick + " :SASL authentication failed";
                        else
                            reply = "AUTHENTICATE " + b64.encodeToString(serverFirst.getBytes(StandardCharsets.UTF_8));
                    } else if (clientFirstBare != null && !verified && !arg.equals("+")) {
                        // client-final-message: c=channel binding, r=nonce, p=proof
                        String fin = new String(Base64.getDecoder().decode(arg), StandardCharsets.UTF_8);
                        Map<String, String> a = attributes(fin);
                        String withoutProof = fin.substring(0, fin.lastIndexOf(",p="));
                        String authMessage = clientFirstBare + "," + serverFirst + "," + withoutProof;
                        byte[] signature = hmac(storedKey, authMessage);
                        byte[] proof = Base64.getDecoder().decode(a.get("p"));
                        byte[] clientKey = new byte[proof.length];
                        for (int i = 0; i < proof.length && i < signature.length; i++)
                            clientKey[i] = (byte) (proof[i] ^ signature[i]);
                        boolean good = nonce.equals(a.get("r"))
                                && b64.encodeToString(gs2.getBytes(StandardCharsets.UTF_8)).equals(a.get("c"))
                                && Arrays.equals(storedKey, MessageDigest.getInstance("SHA-256").digest(clientKey));
                        if (good) {
                            verified = true;
                            byte[] v = hmac(serverKey, authMessage);
                            if (badServerSignature)
                                v[0] ^= 1;
                            String serverFinal = "v=" + b64.encodeToString(v);
                            reply = "AUTHENTICATE " + b64.encodeToString(serverFinal.getBytes(StandardCharsets.UTF_8));
                        } else {
                            clientFirstBare = null;
                            nonce = null;
                            reply = ":scram.test 904 " + nick + " :SASL authentication failed";
                        }
                    } else if (verified && arg.equals("+")) {
                        loggedIn = account;
                        reply = ":scram.test 900 " + nick + " " + nick + "!u@127.0.0.1 " + account
                                + " :You are now logged in as " + account + "\r\n:scram.test 903 " + nick
                                + " :SASL authentication successful";
                    } else {
                        reply = ":scram.test 904 " + nick + " :SASL authentication failed";
                    }
                }
                if (!registered && !negotiating && user && !nick.equals("*")) {
                    registered = true;
                    reply = (reply == null ? "" : reply + "\r\n") + ":scram.test 001 " + nick + " :Welcome " + nick
                            + "\r\n:scram.test 376 " + nick + " :End of /MOTD command.";
                }
                if (reply != null) {
                    out.write((reply + "\r\n").getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            }
        } catch (Exception closed) {
        }
    }
}
