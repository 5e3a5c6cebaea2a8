/*
 * Runs the program under Robolectric against local IRC servers and checks that each way an
 * identity can authenticate ends in a logged-in session, and that a plain TLS connection to a
 * self-signed server works. Each test writes one set of linked rows into the app database with
 * network(). connect() then starts the main activity, presses Connect and polls the lines that
 * listen() collected until a marker reply appears. setUp makes the JVM trust the test server's
 * certificate, and tearDown restores the saved default so other test classes see the usual trust.
 * A failed assertion prints every collected line.
 */
package co.zalsavik.coreirc;

import static co.zalsavik.coreirc.AppHost.menu;
import static co.zalsavik.coreirc.AppHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import app.storage.IrcDatabaseHelper;
import base.BaseModel;
import i2.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import scram.ScramIrcServer;

/**
 * A user whose identity authenticates (SASL PLAIN, SCRAM-SHA-256, EXTERNAL, NickServ) connects to
 * the local inspircd + atheme (src/test/ircd/start-servers) or the SCRAM stand-in, and over TLS.
 */
@RunWith(RobolectricTestRunner.class)
// The JDK's TLS, which reads the trust store set below (Conscrypt keeps the first one it saw).
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AuthTest {
    /**
     * setUp reads server.crt from here and the EXTERNAL test passes client.pem from here, so the
     * files must exist before the tests run or setUp throws.
     */
    static final String RUN = "/tmp/coreirc-services/";
    @Rule public final AppHost host = new AppHost();
    /**
     * Assigned in setUp before any connect, so lines from the start of the connection are not
     * missed.
     */
    List<Intent> received;
    /**
     * The default context as it was before setUp replaced it; tearDown puts it back.
     */
    SSLContext systemDefault;

    @Before
    public void setUp() throws Exception {
        received = listen();
        // The device trusts the test server's self-signed certificate (a user-installed CA).
        systemDefault = SSLContext.getDefault();
        KeyStore trusted = KeyStore.getInstance("JKS");
        // load(null) creates an empty store; setCertificateEntry would throw on a store that was
        // never loaded.
        trusted.load(null);
        try (FileInputStream in = new FileInputStream(RUN + "server.crt")) {
            trusted.setCertificateEntry("test", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        // The trustStore property takes a file path, so the in-memory store is written to a temp
        // file. Its password must match the one set in the property below.
        File store = File.createTempFile("trusted", ".jks");
        store.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(store)) {
            trusted.store(out, "test".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "test");
        System.setProperty("javax.net.ssl.trustStoreType", "JKS");
        // Besides setting the properties, a context built from the same store becomes the default,
        // so later calls to SSLContext.getDefault() see the test certificate.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, factory.getTrustManagers(), null);
        SSLContext.setDefault(context);
    }

    @After
    public void tearDown() {
        // Without this reset, the test certificate would stay trusted for later tests in the same
        // JVM.
        SSLContext.setDefault(systemDefault);
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        System.clearProperty("javax.net.ssl.trustStoreType");
    }

    /** Collects the broadcasts of the lines the program receives and of its status lines. */
    static List<Intent> listen() {
        return AppHost.received("co.zalsavik.coreirc.Broadcast.MESSAGE_RECEIVED", "co.zalsavik.coreirc.Broadcast.PARSED_MESSAGE");
    }

    /** "command params" of each line the program received, and the bodies of its status lines. */
    static List<String> lines(List<Intent> received) {
        List<String> lines = new ArrayList<>();
        for (Intent intent : received)
            lines.add(intent.hasExtra("params") ? intent.getStringExtra("command") + " " + intent.getStringExtra("params")
                    : intent.getStringExtra("body"));
        return lines;
    }

    /** Text encrypted with the app's key, as the editors and settings store passwords. */
    static String encrypt(String text) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Called first so the key pair is in place before encryptPassword reads AppUtils.keyStore.
        AppUtils.ensureKeyPair(app);
        BaseModel model = new BaseModel(0);
        model.password = text;
        return model.encryptPassword(AppUtils.keyStore, app.getSharedPreferences("co.zalsavik.coreirc.AppSecurity", 0));
    }

    /** Network 100 in the drawer, its identity (nick, auth type, account, password, PEM) and server. */
    static void network(int port, int ssl, String nick, String authType, String account, String password, String pem)
            throws Exception {
        IrcDatabaseHelper helper = new IrcDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        // The fixed id 100 links the identity, nickname, network and server rows. A null password
        // is stored as SQL NULL instead of being encrypted, as the EXTERNAL and TLS tests need.
        db.execSQL("INSERT INTO identity (id, name, auto_identify, auth_type, nickserv_service, nickserv_command, account,"
                + " password, pem_file_path) VALUES (100, 'Test', 1, ?, 'NickServ', 'IDENTIFY', ?, ?, ?)",
                new Object[] {authType, account, password == null ? null : encrypt(password), pem});
        db.execSQL("INSERT INTO identity_nickname (identity_id, nickname, _order) VALUES (100, ?, 0)", new Object[] {nick});
        db.execSQL("INSERT INTO network (id, identity_id, name, display_in_nav) VALUES (100, 100, 'Local', 1)");
        // ssl is 0 or 1 and sets whether the server uses TLS. network_default 1 marks it as the
        // network's default server.
        db.execSQL("INSERT INTO server (network_id, host, port, ssl, network_default) VALUES (100, '127.0.0.1', ?, ?, 1)",
                new Object[] {port, ssl});
        // The database is closed before the activity starts and opens its own helper.
        helper.close();
        // The status lines name host:port, which the chat would fetch as a link preview.
        prefs().edit()
                .putBoolean("co.zalsavik.coreirc.preference.DisplayUrlPreviews", false).commit();
    }

    /** Starts the program, chooses Connect in the menu and waits until a received line has the text. */
    static boolean connect(AppHost host, List<Intent> received, String text) throws Exception {
        MainActivity activity = host.start();
        menu(activity, R.id.action_connect);
        // Polls for up to 20000 ms and returns false on timeout instead of throwing, so each test
        // wraps it in assertTrue. Every poll rebuilds the whole list of lines.
        return host.await(() -> lines(received).stream().anyMatch(l -> l != null && l.contains(text)), 20000);
    }

    @Test
    public void saslPlainLogsIn() throws Exception {
        // 903 is the numeric a server sends after a successful SASL login.
        network(16668, 0, "plainuser", "SASL Plain", "coreuser", "corepass", null);
        assertTrue(lines(received).toString(), connect(host, received, "903 "));
    }

    @Test
    public void saslExternalLogsInWithTheIdentityCertificate() throws Exception {
        // There is no account or password, only the PEM path, so the login depends on the client
        // certificate alone.
        network(16699, 0, "certuser", "SASL External", null, null, RUN + "client.pem");
        assertTrue(lines(received).toString(), connect(host, received, "903 "));
    }

    @Test
    public void saslScramSha256LogsInAndChecksTheServer() throws Exception {
        // try-with-resources closes the server even when an assertion fails. Its port is handed to
        // network().
        try (ScramIrcServer server = new ScramIrcServer("coreuser", "corepass")) {
            network(server.port(), 0, "scramuser", "SASL SCRAM-SHA-256", "coreuser", "corepass", null);
            assertTrue(lines(received).toString(), connect(host, received, "903 "));
            // loggedIn holds the account the server accepted, so this checks the login on the
            // server's side as well.
            assertEquals("coreuser", server.loggedIn);
        }
    }

    @Test
    public void scramWithAForgedServerSignatureStopsBeforeLoggingIn() throws Exception {
        try (ScramIrcServer server = new ScramIrcServer("coreuser", "corepass")) {
            // The server now sends a wrong signature. The test waits for the 001 welcome, not 903,
            // and expects loggedIn to stay null.
            server.badServerSignature = true;
            network(server.port(), 0, "scramuser", "SASL SCRAM-SHA-256", "coreuser", "corepass", null);
            assertTrue(lines(received).toString(), connect(host, received, "001 "));
            assertNull(server.loggedIn);
        }
    }

    @Test
    public void nickServIdentifiesAfterTheWelcome() throws Exception {
        // The nick is the same as the account name. The password goes to NickServ with IDENTIFY
        // after registration, not through SASL.
        network(16668, 0, "coreuser", "Standard NickServ", null, "corepass", null);
        assertTrue(lines(received).toString(), connect(host, received, "You are now identified for"));
    }

    @Test
    public void tlsConnectsToASelfSignedServer() throws Exception {
        // There is no auth type. This passes only if the TLS handshake trusts the certificate that
        // setUp installed, and "001 tlsuser" shows the welcome was sent to this nick.
        network(16699, 1, "tlsuser", null, null, null, null);
        assertTrue(lines(received).toString(), connect(host, received, "001 tlsuser"));
    }
}
