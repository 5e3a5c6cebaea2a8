/*
 * Listens to a jUPnP registry and searches each remote device added for a WANIPConnection service,
 * falling back to WANPPPConnection. For a found service it adds the same mapping through a
 * PortMappingAdder, which runs at once on the calling thread. Devices with neither service are
 * ignored. Every adder receives this listener's activeMappings list.
 */
package portmapper;

import org.jupnp.controlpoint.ControlPointImpl;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.Service;
import org.jupnp.model.types.UDAServiceType;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;

import portmapping.PortMapping;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

/**
 * Adds a port mapping on every internet gateway that the UPnP registry finds on the LAN.
 */
public final class PortMapper extends DefaultRegistryListener {
    public static final Logger log = Logger.getLogger(PortMapper.class.getName());

    public final PortMapping mapping;
    /**
     * A copy-on-write list, so it can be read and changed from several threads; each adder gets
     * this same instance.
     */
    public final List<PortMapping> activeMappings = new CopyOnWriteArrayList<>();

    public PortMapper(PortMapping mapping) {
        this.mapping = mapping;
    }

    @Override
    public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
        Service service = device.findService(new UDAServiceType("WANIPConnection"));
        if (service == null) {
            service = device.findService(new UDAServiceType("WANPPPConnection"));
        }
        if (service != null) {
            // The cast requires the registry's control point to be a ControlPointImpl; any other
            // type throws ClassCastException.
            new PortMappingAdder(service, (ControlPointImpl) registry.getUpnpService().getControlPoint(), mapping, activeMappings).run();
        }
    }
}
