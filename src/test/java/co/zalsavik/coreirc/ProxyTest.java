/*
 * Connects through each kind of proxy the settings offer and checks the server's reply. setUp
 * takes the intent list from AuthTest.listen() and defines the network once, and each test then
 * has connectThrough write the proxy preferences before it connects.
 */
package co.zalsavik.coreirc;

import static co.zalsavik.coreirc.AppHost.prefs;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A user with a proxy in the settings connects to the local IRC server through Debian's microsocks
 * (SOCKS5) and tinyproxy (HTTP CONNECT), with and without user and password (src/test/ircd/start-servers).
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyTest {
    @Rule public final AppHost host = new AppHost();
    List<Intent> received;

    @Before
    public void setUp() throws Exception {
        received = AuthTest.listen();
        AuthTest.network(16667, 0, "proxyuser", null, null, null, null);
    }

    void connectThrough(String type, int port, String user, String password, String expected) throws Exception {
        // commit() writes synchronously, so the values are stored before connect runs. The
        // password is stored encrypted, as the app keeps it, and null stays null for the tests
        // without credentials.
        prefs().edit()
                .putBoolean("co.zalsavik.coreirc.preference.UseProxy", true)
                .putString("co.zalsavik.coreirc.preference.ProxyType", type)
                .putString("co.zalsavik.coreirc.preference.ProxyHost", "127.0.0.1")
                .putString("co.zalsavik.coreirc.preference.ProxyPort", String.valueOf(port))
                .putString("co.zalsavik.coreirc.preference.ProxyUsername", user)
                .putString("co.zalsavik.coreirc.preference.ProxyPassword", password == null ? null : AuthTest.encrypt(password))
                .commit();
        // The failure message lists the lines received, so a failed run shows how far the
        // connection got.
        assertTrue(AuthTest.lines(received).toString(), AuthTest.connect(host, received, expected));
    }

    @Test
    public void socks5() throws Exception {
        connectThrough("SOCKS5", 11080, null, null, "001 ");
    }

    @Test
    public void socks5WithUserAndPassword() throws Exception {
        connectThrough("SOCKS5", 11081, "proxyuser", "proxypass", "001 ");
    }

    @Test
    public void httpConnect() throws Exception {
        connectThrough("HTTP", 18888, null, null, "001 ");
    }

    @Test
    public void httpConnectWithUserAndPassword() throws Exception {
        connectThrough("HTTP", 18889, "proxyuser", "proxypass", "001 ");
    }

    @Test
    public void refusedProxyEndsInItsError() throws Exception {
        // Port 11081 accepts proxyuser with proxypass in socks5WithUserAndPassword, so only the
        // password is wrong here, and the proxy's refusal must surface as this error text.
        connectThrough("SOCKS5", 11081, "proxyuser", "wrong", "Proxy error: Authentication failed.");
    }
}
