package co.zalsavik.coreirc;

import static co.zalsavik.coreirc.AppHost.notifications;
import static co.zalsavik.coreirc.AppHost.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Notification;

import androidx.appcompat.app.AlertDialog;

import app.dcc.DccTransferThread;
import app.dcc.IrcBroadcastReceiver;
import app.transfer.DccSession;

import co.zalsavik.coreirc.service.ConnectionManagerService;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import portmapper.PortMapper;

import upnp.GatewayStub;

/** DCC SEND both ways with a second client on the local IRC server, and a UPnP gateway for sends. */
@RunWith(RobolectricTestRunner.class)
public class DccTest {
    // The program ends before the folder is deleted.
    @Rule(order = 0) public TemporaryFolder folder = new TemporaryFolder();
    @Rule(order = 1) public final AppHost host = new AppHost();
    private final byte[] data = new byte[10000];

    @Before
    public void setUp() {
        new Random(11).nextBytes(data);
        AppHost.addLocalNetwork();
    }

    /** A new folder, set as the download folder. */
    private File downloads() throws IOException {
        File downloads = folder.newFolder();
        prefs().edit().putString("co.zalsavik.coreirc.preference.DefaultDownloadPath", downloads.getPath()).commit();
        return downloads;
    }

    /** The second client offers a file served from its own socket; the user accepts it in the dialog. */
    private void offerAndAccept(IrcTestClient bob, ServerSocket server, String name) throws Exception {
        String nick = host.session().nickname;
        Dialog before = ShadowDialog.getLatestDialog();
        bob.send("PRIVMSG " + nick + " :\u0001DCC SEND \"" + name + "\" 2130706433 " + server.getLocalPort() + " " + data.length + "\u0001");
        assertTrue(host.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog, 10000));
        host.yes();
    }

    /** A progress notice with its percentage, which carries the live Stop action. */
    private boolean downloading(String name) {
        Notification progress = notification("Downloading " + name);
        return progress != null && progress.extras.getCharSequence(Notification.EXTRA_TEXT) != null;
    }

    private Notification notification(String title) {
        return notifications().getAllNotifications().stream()
                .filter(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().orElse(null);
    }

    /**
     * Serves the first bytes of the file as DCC senders do, waiting for the receiver's 4-byte total
     * after each block, then reads totals until it has them all or the receiver closes.
     */
    private Thread serve(ServerSocket server, int length) {
        Thread sender = new Thread(() -> {
            try (Socket peer = server.accept()) {
                DataInputStream acks = new DataInputStream(peer.getInputStream());
                int acked = 0;
                for (int sent = 0; sent < length; sent += 4096) {
                    peer.getOutputStream().write(data, sent, Math.min(4096, length - sent));
                    acked = acks.readInt();
                }
                while (acked < data.length)
                    acked = acks.readInt();
            } catch (Exception ignored) {
            }
        });
        sender.setDaemon(true);
        sender.start();
        return sender;
    }

    @Test
    public void aFileOfferedByAnotherClientIsReceivedWhole() throws Exception {
        File downloads = downloads();
        host.connected();
        try (IrcTestClient bob = new IrcTestClient("bob11"); ServerSocket server = new ServerSocket(0)) {
            Thread sender = serve(server, data.length);
            offerAndAccept(bob, server, "f.txt");
            File file = new File(downloads, "f.txt");
            assertTrue(host.await(() -> file.length() == data.length && !sender.isAlive(), 10000));
            assertArrayEquals(data, Files.readAllBytes(file.toPath()));
            assertTrue(host.await(() -> notification("Downloaded f.txt") != null, 5000));
        }
    }

    @Test
    public void stopInTheNotificationAbortsAReceive() throws Exception {
        File downloads = downloads();
        host.connected();
        try (IrcTestClient bob = new IrcTestClient("bob11t"); ServerSocket server = new ServerSocket(0);
                ServerSocket second = new ServerSocket(0)) {
            Thread sender = serve(server, 4096);
            offerAndAccept(bob, server, "s.txt");
            assertTrue(host.await(() -> downloading("s.txt"), 10000));
            // A second transfer beside it leaves the first one's Stop working.
            Thread other = serve(second, 4096);
            offerAndAccept(bob, second, "t.txt");
            assertTrue(host.await(() -> downloading("t.txt"), 10000));
            notification("Downloading s.txt").actions[0].actionIntent.send();
            // The peer sees the connection end.
            assertTrue(host.await(() -> !sender.isAlive(), 10000));
            assertTrue(other.isAlive());
            assertTrue(new File(downloads, "s.txt").length() < data.length);
            notification("Downloading t.txt").actions[0].actionIntent.send();
            assertTrue(host.await(() -> !other.isAlive(), 10000));
        }
    }

    @Test
    public void anOfferThatCannotBeReachedShowsTheFailure() throws Exception {
        downloads();
        host.connected();
        try (IrcTestClient bob = new IrcTestClient("bob11u"); ServerSocket closed = new ServerSocket(0)) {
            closed.close();
            offerAndAccept(bob, closed, "u.txt");
            assertTrue(host.await(() -> notification("u.txt failed") != null, 10000));
        }
    }

    /** Starts the sending branch as a send entry point would, and returns the offer's words that bob received. */
    private String[] send(IrcTestClient bob, String nick, File file, long id) throws Exception {
        ConnectionManagerService service = host.service.get();
        DccSession session = new DccSession();
        session.id = id;
        session.networkId = 100;
        session.nick = nick;
        session.filePath = file.getPath();
        session.fileSize = file.length();
        session.listeners.add(service.dccNotifier);
        service.dccSessions.put(id, session);
        service.transferNetworkIds.put(id, 100L);
        new DccTransferThread(session).start();
        AtomicReference<String> offer = new AtomicReference<>();
        assertTrue(host.await(() -> {
            try {
                offer.set(bob.await(l -> l.contains("\u0001DCC SEND \"" + file.getName() + "\" "), 50));
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return offer.get() != null;
        }, 10000));
        return offer.get().replace("\u0001", "").split(" ");
    }

    @Test
    public void aFileSentFromTheAppIsReceivedWholeByAnotherClient() throws Exception {
        host.connected();
        File file = folder.newFile("g.txt");
        Files.write(file.toPath(), data);
        try (IrcTestClient bob = new IrcTestClient("bob11s"); GatewayStub gateway = new GatewayStub()) {
            String[] words = send(bob, "bob11s", file, 11);
            assertEquals(String.valueOf(data.length), words[words.length - 1]);
            String address = IrcBroadcastReceiver.toDottedAddress(Long.parseLong(words[words.length - 3]));
            int port = Integer.parseInt(words[words.length - 2]);
            // The LAN's gateway, found over UPnP, forwards the announced port to this device.
            assertTrue(host.await(() -> gateway.mappings.stream().anyMatch(m -> m.protocol.equals("TCP")
                    && m.externalPort == port && m.internalPort == port && m.internalClient.equals(address)), 15000));
            byte[] got = new byte[data.length];
            try (Socket peer = new Socket(address, port)) {
                InputStream in = peer.getInputStream();
                OutputStream acks = peer.getOutputStream();
                int total = 0;
                for (int n; total < got.length && (n = in.read(got, total, got.length - total)) > 0; ) {
                    total += n;
                    acks.write(new byte[] {(byte) (total >> 24), (byte) (total >> 16), (byte) (total >> 8), (byte) total});
                }
            }
            assertArrayEquals(data, got);
            assertTrue(host.await(() -> notification("Downloaded g.txt") != null, 5000));
            // The same port for another host is refused by the gateway, and the refusal is reported.
            List<String> warnings = new CopyOnWriteArrayList<>();
            PortMapper.log.addHandler(new Handler() {
                @Override public void publish(LogRecord record) { warnings.add(record.getMessage()); }
                @Override public void flush() { }
                @Override public void close() { }
            });
            DccSession.registerListenPort(port, "192.0.2.77");
            assertTrue(host.await(() -> warnings.stream().anyMatch(w -> w.contains("Error: ConflictInMappingEntry (HTTP response was: ")), 15000));
        }
    }

    @Test
    public void aSendThePeerAbortsShowsTheFailure() throws Exception {
        host.connected();
        File file = folder.newFile("h.txt");
        Files.write(file.toPath(), new byte[1 << 20]);
        try (IrcTestClient bob = new IrcTestClient("bob11a")) {
            String[] words = send(bob, "bob11a", file, 12);
            try (Socket peer = new Socket(IrcBroadcastReceiver.toDottedAddress(Long.parseLong(words[words.length - 3])),
                    Integer.parseInt(words[words.length - 2]))) {
                // Closed at once, unread: the sender's next write or read is refused.
                peer.setSoLinger(true, 0);
            }
            assertTrue(host.await(() -> notification("h.txt failed") != null, 10000));
        }
    }
}
