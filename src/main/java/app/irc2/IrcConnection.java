/*
 * Holds the client side of one IRC server connection. connect opens a ProxyConnection, with TLS
 * and an optional client certificate for SASL EXTERNAL, and tells every ConnectionNotifier.
 * register sends the opening registration lines. readLoop then blocks and hands each received line
 * to the MessageListeners, which update state through the channel methods. Channel members, names,
 * topics and requested capabilities live in collections that connect creates and lock guards, so
 * reset and the channel methods need connect to have run first. A failed read or write clears
 * connected and goes through onDisconnected. quit sets quitRequested so that path stays quiet
 * after an intentional close.
 */
package app.irc2;

import irc.IrcKickUserCommand;
import i2.InvalidInputException;

import co.zalsavik.coreirc.R;
import co.zalsavik.coreirc.service.ConnectionManagerService;

import app.listener.MessageListener;

import app.irc.Identity;
import app.irc.Network;

import app.dcc.ConnectionNotifier;

import members.ChannelMember;
import app.proxy.ProxySettings;

import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;

import i2.AppUtils;

import irc.IrcCapTopicCommand;
import irc.IrcSimpleCommand;

import app.proxy.ProxyConnection;
import app.proxy.ProxyException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class IrcConnection {
    /**
     * This is a fixed-size list built by Arrays.asList, so calling add or remove on it throws.
     */
    public static final List CAPABILITIES = Arrays.asList(
        "cap-notify",
        "message-tags",
        "setname",
        "account-notify",
        "away-notify",
        "extended-join",
        "multi-prefix",
        "account-tag",
        "batch",
        "chghost",
        "echo-message",
        "invite-notify",
        "labeled-response",
        "server-time",
        "userhost-in-names",
        "sasl");
    /**
     * Filled by connect from the PEM file when SASL External is configured. Both this and the
     * private key must be non-null for the TLS client-key setup.
     */
    public X509Certificate clientCertificate;
    public PrivateKey clientPrivateKey;
    public byte[] clientNonce;
    public byte[] saltedPassword;

    public String authMessage;
    public boolean connected;
    public boolean connecting;
    public boolean motdReceived;
    public boolean autoCommandsRun;
    public boolean negotiating;
    public boolean scramStarted;
    public boolean clientFinalSent;
    public boolean serverVerified;
    public boolean quitRequested;
    public boolean useSsl;
    public ProxyConnection proxyConnection;
    public Identity profile;
    public String nickname;
    public String host;
    public SSLContext sslContext;
    public int port;
    public long networkId;
    public ArrayList requestedCapabilities;
    public ArrayList joinedChannels;
    public HashMap channelNames;
    public HashMap channelMembers;
    public HashMap channelTopics;
    public String serverHostname;
    /**
     * Guards requestedCapabilities, joinedChannels and the three channel maps. The boolean flags are
     * written without it.
     */
    public final Object lock;
    /**
     * Both listener lists are iterated without lock, in registration order.
     */
    public final ArrayList messageHandlers;
    public final ArrayList connectionNotifiers;

    public IrcConnection() {
        lock = new Object();
        connectionNotifiers = new ArrayList();
        messageHandlers = new ArrayList();
    }

    public final void enableFeature(final String cap) {
        synchronized (lock) {
            // The duplicate check ignores case, so "SASL" after "sasl" adds nothing. It needs the
            // requestedCapabilities list that connect creates.
            if (!AppUtils.listContainsIgnoreCase(cap, requestedCapabilities)) {
                requestedCapabilities.add(cap);
            }
        }
    }

    public final void onDisconnected() {
        // Does nothing while still connected. The read and write failure paths clear connected
        // before calling here.
        if (!isConnected()) {
            reset();
            connecting = false;
            // After quit the notifiers have already been told with the quit reason, so this path
            // returns without a second notification.
            if (quitRequested) {
                return;
            }

            for (ConnectionNotifier notifier : (ArrayList<ConnectionNotifier>) connectionNotifiers) {
                // Passes a null reason, no restart and true as the last flag. quit passes its
                // reason, its restart flag and false instead.
                notifier.onDisconnected(this, null, false, true);
            }
        }
    }

    public final void quit(final String reason, final boolean restart) throws IOException {
        // Set before closing, so the read loop's failure on the closed connection reaches
        // onDisconnected and stops there before notifying again.
        quitRequested = true;
        if (proxyConnection != null) {
            if (isConnected()) {
                // The server gets the identity's quit reason; reason is the text shown locally.
                sendRaw(new IrcSimpleCommand(profile != null && !AppUtils.isStringBlank(profile.quitReason) ? profile.quitReason : reason, 4).toIrcLine());
            }
            // Closing and nulling the connection makes isConnected false. A read loop still
            // blocked on it ends through its IOException or NullPointerException catch.
            proxyConnection.close();
            proxyConnection = null;
        }

        // Notifiers are told even when no connection was open.
        reset();
        for (ConnectionNotifier notifier : (ArrayList<ConnectionNotifier>) connectionNotifiers) {
            notifier.onDisconnected(this, reason, restart, false);
        }
    }

    /**
     * Returns a new list of lowercased channel keys, filled under lock, so callers can iterate it
     * without holding lock.
     */
    public final ArrayList getChannelsOfNick(String nick) {
        ArrayList channels = new ArrayList();

        synchronized (lock) {
            for (Map.Entry<String, Set<ChannelMember>> entry : (Set<Map.Entry<String, Set<ChannelMember>>>) channelMembers.entrySet()) {
                String channelKey = entry.getKey().toLowerCase();

                for (ChannelMember member : entry.getValue()) {
                    // The nick comparison ignores case, so "Bob" matches a member stored as "bob".
                    if (nick.equalsIgnoreCase(member.nick)) {
                        channels.add(channelKey);
                    }
                }
            }
        }

        return channels;
    }

    public final boolean isConnected() {
        return proxyConnection != null && connected;
    }

    public final boolean connect(String host, int port, String charset, boolean useSsl, ProxySettings proxy) throws IOException {
        // A second call while connected returns true without touching any state.
        if (connected) {
            return true;
        }

        connecting = true;
        // Cleared so that a reconnect after a quit gets its disconnect notifications again.
        quitRequested = false;
        this.host = host;
        this.port = port;
        this.useSsl = useSsl;

        // SASL EXTERNAL needs the client key and certificate from the configured .pem file
        if (profile != null && profile.autoIdentify && "SASL External".equalsIgnoreCase(profile.authType)) {
            String path = profile.pemFilePath;
            // Only the first two PEM blocks are read. An IOException leaves the unread slots null,
            // and the loop below skips them. Because each block is matched by its type, the order
            // of key and certificate in the file does not matter.
            PemObject[] blocks = new PemObject[2];
            PemReader reader = null;

            try {
                reader = new PemReader(new FileReader(path));
                blocks[0] = reader.readPemObject();
                blocks[1] = reader.readPemObject();
            } catch (IOException ignored) {

            } finally {
                AppUtils.closeQuietly(reader);
            }

            for (PemObject block : blocks) {
                if (block == null) {
                    continue;
                }

                try {
                    // PRIVATE KEY blocks are parsed as PKCS#8 RSA keys and CERTIFICATE blocks as
                    // X.509. A parse failure stops the loop, so any later block stays unread.
                    if ("PRIVATE KEY".equalsIgnoreCase(block.getType())) {
                        PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(block.getContent());
                        KeyFactory factory = KeyFactory.getInstance("RSA");
                        clientPrivateKey = factory.generatePrivate(spec);
                    } else if ("CERTIFICATE".equalsIgnoreCase(block.getType())) {
                        CertificateFactory factory = CertificateFactory.getInstance("X.509");
                        clientCertificate = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(block.getContent()));
                    }
                } catch (CertificateException | NoSuchAlgorithmException | InvalidKeySpecException e) {
                    break;
                }
            }

            // Missing either part, for example a file holding only the certificate, fails connect
            // with InvalidInputException before any socket is opened.
            if (clientCertificate == null || clientPrivateKey == null) {
                throw new InvalidInputException(".pem file should contain the RSA private key and a certificate.");
            }

            if (!this.useSsl) {
                // The certificate and key are used only through the SSL context below, so SASL
                // External turns TLS on even when the network was set to plain.
                this.useSsl = true;
            }
        }

        synchronized (lock) {
            // Each connect swaps in fresh collections under lock, and members from an earlier
            // session are dropped along with the old maps.
            requestedCapabilities = new ArrayList();
            joinedChannels = new ArrayList();
            channelNames = new HashMap();
            channelMembers = new HashMap();
            channelTopics = new HashMap();
        }

        if (!this.useSsl) {
            // Passes 0 for a plain connection and 1 for TLS. This runs after the SASL check, which
            // may have turned TLS on.
            proxyConnection = new ProxyConnection(0);
        } else {
            proxyConnection = new ProxyConnection(1);
        }

        for (ConnectionNotifier notifier : (ArrayList<ConnectionNotifier>) connectionNotifiers) {
            // Each notifier's service looks up the network by networkId. It then broadcasts state
            // 1 with the attempting-connection text for host and port.
            long connectionId = this.networkId;
            ConnectionManagerService service = notifier.service;
            Network network = service.findConnectionConfig(connectionId);
            ConnectionManagerService.broadcastConnectionState(
                service,
                1,
                service.getString(R.string.attempting_connection_to_server, this.host, port),
                network);
        }

        if (clientCertificate != null && clientPrivateKey != null && this.useSsl) {
            try {
                // The key entry and the KeyManagerFactory both use the same empty password, and
                // the two must match for the key to be unlocked.
                char[] charArray = new char[0];
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null) creates an empty in-memory keystore instead of reading one from a
                // file.
                keyStore.load(null);
                keyStore.setKeyEntry("key", clientPrivateKey, charArray, new Certificate[]{clientCertificate});
                keyStore.setCertificateEntry("cert", clientCertificate);
                KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                factory.init(keyStore, charArray);
                SSLContext sslContext = SSLContext.getInstance("SSL");
                // Only key managers are supplied. The null trust managers leave server certificate
                // checks to the platform defaults.
                sslContext.init(factory.getKeyManagers(), null, new SecureRandom());
                this.sslContext = sslContext;
            } catch (Exception e) {
                // Any keystore or SSL setup failure escapes as an unchecked exception rather than
                // as a false return.
                throw new RuntimeException(e);
            }
        }

        try {
            // Uses the sslContext field, which only the client-certificate block above assigns.
            // Notifiers hear onConnected only after this call returns.
            proxyConnection.connect(host, port, charset, sslContext, proxy);
            connecting = false;
            connected = true;
            for (ConnectionNotifier notifier : (ArrayList<ConnectionNotifier>) connectionNotifiers) {
                notifier.onConnected(this);
            }
            return true;
        } catch (ProxyException ex) {
            // A proxy failure goes through quit, so notifiers get "Proxy error: ..." as the reason
            // and no restart.
            quit(String.format("Proxy error: %s", ex.getMessage()), false);
            return false;
        }
    }

    /**
     * Blocks until the stream ends. Each non-blank line goes to every handler in registration
     * order.
     */
    public final void readLoop() {
        try {
            while (true) {
                final String line = ((BufferedReader) proxyConnection.receiver).readLine();
                // A null line means the stream has ended. Turning it into an IOException lets an
                // ended stream and a read failure share the disconnect path below.
                if (line == null) {
                    throw new IOException("Connection closed by server.");
                }

                if (AppUtils.isStringBlank(line)) {
                    continue;
                }

                for (MessageListener listener : (ArrayList<MessageListener>) messageHandlers) {
                    listener.handleLine(line, this);
                }
            }
        } catch (IOException | NullPointerException ignored) {
            // Catching NullPointerException also covers proxyConnection being nulled by quit while
            // the loop runs.
            connected = false;
            onDisconnected();
        }
    }
    
    public final void register(String password) {
        String nick;
        // Does nothing unless connected. Any failure, including a missing profile, ends in the
        // disconnect path.
        if (isConnected()) {
            try {
                if (password != null && password.trim().length() > 0) {
                    // The password line is sent only when the password has non-blank content.
                    proxyConnection.write((new IrcSimpleCommand(password, 3).toIrcLine()));
                }

                if (profile.priorities.keySet().size() > 0) {
                    // Uses the first nick of profile.sortedKeys() when priorities has entries, and
                    // a random nick otherwise.
                    nick = (String) profile.sortedKeys().get(0);
                } else {
                    nick = Identity.generateRandomNick();
                }

                // Capability negotiation opens with LS 302 before the nick and user lines, and
                // negotiating is set right after that line is written.
                proxyConnection.write(new IrcCapTopicCommand(0, "LS", "302").toIrcLine());
                negotiating = true;

                proxyConnection.write(new IrcSimpleCommand(nick, 2).toIrcLine());
                // A blank ident or blank real name falls back to the chosen nick, and "0" is
                // passed as the second field.
                proxyConnection.write(new IrcKickUserCommand(
                    AppUtils.isStringBlank(profile.ident) ? nick : profile.ident,
                    "0",
                    AppUtils.isStringBlank(profile.realName) ? nick : profile.realName,
                    13,
                    0)
                    .toIrcLine());
                ((BufferedWriter) proxyConnection.owner).flush();
                // The lines above stay buffered until the flush, and nickname is recorded only
                // after the flush has succeeded.
                nickname = nick;
            } catch (IOException | NullPointerException ignored) {
                connected = false;
                onDisconnected();
            }
        }
    }

    /**
     * Removes the first case-insensitive match from joinedChannels. Also drops entries keyed by the
     * lowercased name from channelNames and channelMembers.
     */
    public final void removeChannel(String channel) {
        synchronized (lock) {
            // The name is lowercased first because the maps are keyed that way. channelTopics
            // keeps its entry.
            channel = channel.toLowerCase();

            if (AppUtils.listContainsIgnoreCase(channel, joinedChannels)) {
                int i = -1;
                ArrayList list = joinedChannels;
                // The index is found by hand so that List.remove(int) removes exactly the first
                // match.
                for (int index = 0; index < list.size(); index++) {
                    if (channel.equalsIgnoreCase((String) list.get(index))) {
                        i = index;
                        break;
                    }
                }

                if (i > -1) {
                    list.remove(i);
                }
            }

            if (channelNames.containsKey(channel)) {
                channelNames.remove(channel);
            }

            if (channelMembers.containsKey(channel)) {
                channelMembers.remove(channel);
            }
        }
    }

    public final void removeUserFromChannels(String who, List channels) {
        for (Object channel : channels) {
            String channelKey = ((String) channel).toLowerCase();

            // lock is taken per channel rather than for the whole loop, so other threads can run
            // between channels. Channels with no member set are skipped.
            synchronized (lock) {
                if (!channelMembers.containsKey(channelKey)) {
                    continue;
                }

                ((Set) channelMembers.get(channelKey)).remove(new ChannelMember(who));
            }
        }
    }

    public final void reset() {
        // Flags are cleared without lock, while the collections are cleared in place, so the same
        // objects stay shared. nickname, proxyConnection and quitRequested are left as they are.
        connecting = false;
        connected = false;
        autoCommandsRun = false;
        negotiating = false;
        scramStarted = false;
        motdReceived = false;
        clientFinalSent = false;
        serverVerified = false;
        synchronized (lock) {
            joinedChannels.clear();
            channelNames.clear();
            channelMembers.clear();
            channelTopics.clear();
            requestedCapabilities.clear();
        }
    }

    public final void sendRaw(String data) {
        try {
            // Writes and flushes at once. A failed write or a null proxyConnection marks the
            // connection lost and runs onDisconnected.
            proxyConnection.write(data);
            ((BufferedWriter) proxyConnection.owner).flush();
        } catch (IOException | NullPointerException ignored) {
            connected = false;
            onDisconnected();
        }
    }

    public final void setTopic(String channel, String topic) {
        synchronized (lock) {
            // Topics are keyed by the lowercased channel, so "#Foo" and "#foo" share one entry.
            channel = channel.toLowerCase();
            channelTopics.put(channel, topic);
        }
    }

    public final void updateUserModes(String who, String newNick, final char[] modes, final boolean setting, List channels) {
        for (Object channel : channels) {
            String channelKey = ((String) channel).toLowerCase();

            synchronized (lock) {
                if (!channelMembers.containsKey(channelKey)) {
                    continue;
                }

                Set users = (Set) channelMembers.get(channelKey);
                // The set is copied to a list only to find, by index, the member equal to
                // ChannelMember(who).
                List userList = new ArrayList(users);
                int index = userList.indexOf(new ChannelMember(who));
                if (index > -1) {
                    // The member leaves the set before its modes and nick change and goes back in
                    // afterwards, so the set holds it in its new state.
                    ChannelMember member = (ChannelMember) userList.remove(index);
                    users.remove(member);
                    if (modes != null && modes.length > 0) {
                        for (char mode : modes) {
                            if (setting) {
                                member.addMode(mode);
                            } else {
                                // Character.valueOf makes this List.remove(Object). A bare char
                                // would widen to int and call remove(int index) instead. The list
                                // is re-sorted by MODE_ORDER after each removal.
                                member.modes.remove(Character.valueOf(mode));
                                Collections.sort(member.modes, ChannelMember.MODE_ORDER);
                            }
                        }
                    }
                    // The nick is always replaced, even when modes is null or empty, so a nick
                    // change can pass no modes.
                    member.nick = newNick;
                    ((Set) channelMembers.get(channelKey)).add(member);
                }
            }
        }
    }

    public final void addUsersToChannel(String channel, List users) {
        synchronized (lock) {
            channel = channel.toLowerCase();
            if (!channelMembers.containsKey(channel)) {
                // The member set is created on first use. Users already in the set, by equality,
                // are not added twice.
                channelMembers.put(channel, new HashSet());
            }

            ((Set) channelMembers.get(channel)).addAll(users);
        }
    }
}
