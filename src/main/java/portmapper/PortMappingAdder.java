/*
 * Wraps PortMappingCallback for one mapping on one gateway service and keeps the mapping and the
 * list it shares with PortMapper. On failure it logs a warning through PortMapper's logger, built
 * from the mapping's toString and the message.
 */
package portmapper;

import app.upnp.PortMappingCallback;

import org.jupnp.controlpoint.ControlPointImpl;
import org.jupnp.model.meta.Service;

import portmapping.PortMapping;

import java.util.List;

/**
 * Adds one port mapping on a gateway's connection service and records it once it is added.
 */
public final class PortMappingAdder extends PortMappingCallback {
    public final PortMapping portMapping;
    public final List<PortMapping> activeMappings;

    public PortMappingAdder(Service service, ControlPointImpl controlPoint, PortMapping portMapping, List<PortMapping> activeMappings) {
        super(service, controlPoint, portMapping);
        this.portMapping = portMapping;
        // The same list instance PortMapper holds, not a copy.
        this.activeMappings = activeMappings;
    }

    @Override
    public void onFailure(String message) {
        PortMapper.log.warning("Failed to add port mapping " + portMapping + ": " + message);
    }
}
