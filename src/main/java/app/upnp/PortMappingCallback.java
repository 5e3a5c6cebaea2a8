/*
 * Wraps one UPnP AddPortMapping call made with the jUPnP library. The constructor fills the
 * action's inputs from a PortMapping. run calls executeAction, which resolves the service's
 * control URL and sends the action synchronously through the control point's UPnP service. On
 * success it records the mapping in the PortMappingAdder subclass; on failure it passes a message
 * to onFailure.
 */
package app.upnp;

import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.controlpoint.ControlPointImpl;
import org.jupnp.model.action.ActionException;
import org.jupnp.model.action.ActionInvocation;
import org.jupnp.model.message.StreamResponseMessage;
import org.jupnp.model.message.control.IncomingActionResponseMessage;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.model.meta.RemoteService;
import org.jupnp.model.meta.Service;
import org.jupnp.protocol.sync.SendingAction;
import org.jupnp.util.URIUtil;
import portmapper.PortMapper;
import portmapper.PortMappingAdder;
import portmapping.PortMapping;

import java.net.URI;
import java.net.URL;

/**
 * Invokes the "AddPortMapping" action of a service for the given port mapping.
 */
public abstract class PortMappingCallback implements Runnable {
    /**
     * Built once in the constructor, so its inputs are fixed for every run.
     */
    public final ActionInvocation action;
    public final ControlPoint controlPoint;

    public PortMappingCallback(Service service, ControlPointImpl controlPoint, PortMapping mapping) {
        action      = new ActionInvocation(service.getAction("AddPortMapping"));
        this.controlPoint = controlPoint;

        // Inputs use the argument names of the AddPortMapping action, and the mapping is always
        // sent enabled.
        action.setInput("NewExternalPort", mapping.externalPort);
        action.setInput("NewProtocol", mapping.protocol);
        action.setInput("NewInternalClient", mapping.internalClient);
        action.setInput("NewInternalPort", mapping.internalPort);
        action.setInput("NewLeaseDuration", mapping.leaseDuration);
        action.setInput("NewEnabled", true);

        // The remote host is sent only when it is nonempty, and the description only when it is
        // non-null.
        if (mapping.remoteHost != null && mapping.remoteHost.length() > 0) {
            action.setInput("NewRemoteHost", mapping.remoteHost);
        }

        if (mapping.description != null) {
            action.setInput("NewPortMappingDescription", mapping.description);
        }
    }

    /**
     * Combines the invocation's failure and the HTTP body. A failure "Invalid Args" with body "x"
     * gives "Error: Invalid Args (HTTP response was: x)". Each absent part is left out, down to
     * just "Error: ".
     */
    public final void reportError(ActionInvocation action, StreamResponseMessage httpResponse) {
        ActionException actionException = action.getFailure();
        String errorMessage = "Error: ";

        if (actionException != null) {
            errorMessage += actionException.getMessage();
        }

        // append the details of the HTTP response, if there is one
        if (httpResponse != null) {
            errorMessage += " (HTTP response was: " + httpResponse.getBody() + ')';
        }

        onFailure(errorMessage);
    }

    /**
     * Receives every failure message from this class, called on the thread that runs
     * executeAction.
     */
    public abstract void onFailure(String message);

    public final synchronized ControlPoint getControlPoint() {
        return this.controlPoint;
    }

    /**
     * Works synchronously on the calling thread. Nothing is returned, so results arrive only
     * through onFailure or the adder's activeMappings.
     */
    public final void executeAction() {
        Service     service  = action.getAction().getService();
        URL         url;

        // An action on a non-remote service returns without sending anything or calling onFailure.
        if (!(service instanceof RemoteService)) {
            return;
        }

        // A missing control point throws instead of reporting through onFailure.
        if (getControlPoint() == null) {
            throw new IllegalStateException("Callback must be executed through ControlPoint");
        }

        RemoteService remoteService = (RemoteService) service;

        try {
            RemoteDevice  device     = (RemoteDevice) remoteService.getDevice();
            URI           controlUri = remoteService.getControlURI();
            DeviceDetails details    = device.getDetails();

            // resolve the control URI against the base URL, else against the descriptor URL
            if (details != null) {
                URL baseUrl = details.getBaseURL();

                if (baseUrl != null) {
                    url = URIUtil.createAbsoluteURL(baseUrl, controlUri);
                } else {
                    url = URIUtil.createAbsoluteURL(device.getIdentity().getDescriptorURL(), controlUri);
                }
            } else {
                url = URIUtil.createAbsoluteURL(device.getIdentity().getDescriptorURL(), controlUri);
            }
        } catch (IllegalArgumentException ex) {
            // A control URI that cannot be made absolute is reported through onFailure, and
            // nothing is sent.
            onFailure("bad control URL: " + remoteService.getControlURI());
            return;
        }

        // The control point must be a ControlPointImpl, which gives access to the UPnP service
        // that SendingAction needs.
        ControlPointImpl controlPoint   = (ControlPointImpl) getControlPoint();

        SendingAction pendingAction = new SendingAction(controlPoint.getProtocolFactory().getUpnpService(), action, url);
        // Runs the send on this thread.
        pendingAction.run();

        IncomingActionResponseMessage actionResponse = pendingAction.getOutputMessage();

        // No output message means nothing usable came back, so the failure is reported without
        // HTTP details.
        if (actionResponse == null) {
            reportError(action, null);
        } else {
            StreamResponseMessage httpResponse = actionResponse;

            if (httpResponse.getOperation().isFailed()) {
                reportError(action, httpResponse);
            } else {
                // the added mapping is recorded by the adder that runs this callback
                PortMappingAdder adder   = (PortMappingAdder) this;
                PortMapping      mapping = adder.portMapping;

                PortMapper.log.fine("Port mapping added: " + mapping);
                adder.activeMappings.add(mapping);
            }
        }
    }

    public final String describe() {
        return "(ActionCallback) " + action;
    }

    @Override
    public final void run() {
        // Lets the callback be handed to anything that runs a Runnable.
        executeAction();
    }

    @Override
    public final String toString() {
        return describe();
    }
}
