package app.transfer;

import androidx.documentfile.provider.DocumentFile;

import transfer.DccListener;
import i2.AppUtils;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.registry.Registry;
import org.jupnp.transport.impl.jetty.JettyStreamClientImpl;
import org.jupnp.transport.impl.jetty.StreamClientConfigurationImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.StreamClient;
import org.jupnp.transport.spi.StreamServer;

import portmapper.PortMapper;
import portmapping.PortMapping;

import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;

/**
 * State of one DCC transfer, shared by its DccTransferThread, the notifier and the service's
 * receivers. The id is the file_transfer row id.
 */
public final class DccSession {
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

    /**
     * Volatile because other threads flip these flags while the transfer thread reads them.
     */
    public volatile boolean open = true;
    public volatile boolean onHold;
    public volatile boolean stopped;
    public boolean started;
    public boolean connectFailed;
    public boolean failed;

    /**
     * Byte offset the peer agreed to resume from. It is 0 for a fresh transfer.
     */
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
        // Zero means write the file from the start.
        return resumePosition > 0;
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback, or null.
     */
    public static String getLocalIpAddress() {
        try {
            // Any failure while listing interfaces gives null, as does finding no match.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are skipped. The first IPv4 address in interface order wins.
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /** The UPnP control point that finds the LAN's internet gateways, started with the first send. */
    private static UpnpService upnpService;

    /**
     * Has every internet gateway on the LAN forward the TCP port a DCC send listens on to this
     * device's LAN address, so that a peer outside the NAT can connect.
     */
    public static void registerListenPort(int port, String ipAddress) {
        PortMapper mapper = new PortMapper(new PortMapping(port, ipAddress, "TCP", "CoreIRC DCC"));
        // The service is created once under the class lock and shared by every later call.
        synchronized (DccSession.class) {
            if (upnpService == null) {
                upnpService = new UpnpServiceImpl(new DefaultUpnpServiceConfiguration(false) { // Java SE transports
                    @Override
                    public StreamClient createStreamClient() {
                        // Requests to the gateways run on the service's own protocol executor.
                        return new JettyStreamClientImpl(new StreamClientConfigurationImpl(getSyncProtocolExecutorService()));
                    }

                    @Override
                    public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
                        return null; // only a control point: no device of its own to serve
                    }
                });
                upnpService.startup();
            }
        }
        Registry registry = upnpService.getRegistry();
        // The listener maps gateways that are discovered after this call.
        registry.addListener(mapper);
        // Gateways already in the registry from earlier searches get the mapping now, since the
        // listener only sees additions.
        for (RemoteDevice device : registry.getRemoteDevices()) {
            mapper.remoteDeviceAdded(registry, device);
        }
        // A fresh search finds gateways that are not yet in the registry.
        upnpService.getControlPoint().search();
    }

    /**
     * The transfer speed in bytes per second as text, e.g. "1.5 MiB/s".
     */
    public static String describe(long speed) {
        return AppUtils.formatFileSize(speed, false) + "/s";
    }
}
