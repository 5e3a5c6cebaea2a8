package app.transfer;

import androidx.documentfile.provider.DocumentFile;

import transfer.DccListener;
import i2.AppUtils;

import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * State of one DCC transfer, shared by its DccTransferThread, the notifier and the service's
 * receivers. The id is the file_transfer row id.
 */
public final class DccSession {
    /** Listening ports announced in DCC SEND offers, with the LAN address they were given for. */
    public static final HashMap<Integer, String> listenPorts = new HashMap<>();

    public long id;
    public long networkId;
    public String nick;
    public String host;
    public int port;
    public String filePath;
    public long fileSize;
    public OutputStream outputStream;
    public DocumentFile documentFile;
    public Socket socket;
    public final ArrayList<DccListener> listeners = new ArrayList<>();

    public volatile boolean open = true;
    public volatile boolean onHold;
    public volatile boolean stopped;
    public boolean started;
    public boolean connectFailed;
    public boolean failed;

    public long resumePosition;
    public long bytesTransferred;
    public long speedIntervalBytes;
    public long speedIntervalStart;
    public long startTime;
    public long lastSpeed;

    /**
     * Appends to an existing file only when the peer agreed to resume from a position.
     */
    public boolean shouldAppend() {
        return resumePosition > 0;
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback, or null.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Records the port a DCC send listens on for the given LAN address. No UPnP gateway is set
     * up here, so a peer outside the NAT cannot reach the port.
     */
    public static void registerListenPort(int port, String ipAddress) {
        synchronized (listenPorts) {
            listenPorts.put(port, ipAddress);
        }
    }

    /**
     * The transfer speed in bytes per second as text, e.g. "1.5 MiB/s".
     */
    public static String describe(long speed) {
        return AppUtils.formatFileSize(speed, false) + "/s";
    }
}
