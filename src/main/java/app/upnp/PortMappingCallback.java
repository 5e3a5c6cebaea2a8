package app.upnp;

import config.ControlConfig;
import controlpoint.ControlPoint;
import controlpoint.ControlPointImpl;
import errors.ActionException;
import invocation.ActionInvocation;
import messages.HttpResponse;
import model.Action;
import model.DeviceDetails;
import model.RemoteDevice;
import model.RemoteDeviceIdentity;
import model.RemoteService;
import model.Service;
import pending.PendingAction;
import portmapper.PortMapper;
import portmapper.PortMappingAdder;
import portmapping.PortMapping;
import responses.ActionResponse;
import urls.UrlUtils;

import java.net.URI;
import java.net.URL;
import java.util.HashMap;

/**
 * Invokes the "AddPortMapping" action of a service for the given port mapping.
 */
public abstract class PortMappingCallback implements Runnable {
    public final ActionInvocation action;
    public final ControlPoint callback;

    public PortMappingCallback(Service service, ControlPointImpl controlPoint, PortMapping mapping) {
        HashMap actions;

        // A service with no actions table yields an invocation with a null action, and
        // executeAction then fails when it reads the action's service.
        action      = new ActionInvocation((actions = service.actions) == null ? null : (Action) actions.get("AddPortMapping"));
        callback    = controlPoint;

        action.putArgument(mapping.externalPort, "NewExternalPort");
        action.putArgument(mapping.protocol, "NewProtocol");
        // The internal client is always sent as null.
        action.putArgument(null, "NewInternalClient");
        action.putArgument(mapping.internalPort, "NewInternalPort");
        action.putArgument(mapping.leaseDuration, "NewLeaseDuration");
        action.putArgument(true, "NewEnabled");

        // An empty remote host is treated like no host and the argument is left out.
        if (mapping.remoteHost != null && mapping.remoteHost.length() > 0) {
            action.putArgument(mapping.remoteHost, "NewRemoteHost");
        }

        if (mapping.description != null) {
            action.putArgument(mapping.description, "NewPortMappingDescription");
        }
    }

    /**
     * The message always starts with "Error: ", and the failure and the HTTP body are each
     * appended only when present.
     */
    public final void reportError(ActionInvocation action, HttpResponse httpResponse) {
        ActionException actionException = (ActionException) action.failure;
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

    public abstract void onFailure(String message);

    public final synchronized ControlPoint getCallback() {
        return this.callback;
    }

    /**
     * Services that are not remote are skipped without any success or failure callback.
     */
    public final void executeAction() {
        Service     service  = ((Action) action.action).service;
        URL         url;

        if (!(service instanceof RemoteService)) {
            return;
        }

        // Checked before the URL is built, so a missing control point throws instead of reporting
        // through onFailure.
        if (getCallback() == null) {
            throw new IllegalStateException("Callback must be executed through ControlPoint");
        }

        RemoteService remoteService = (RemoteService) service;

        try {
            RemoteDevice  device     = (RemoteDevice) remoteService.device;
            URI           controlUri = remoteService.controlUri;
            DeviceDetails details    = device.details;

            // resolve the control URI against the base URL, else against the descriptor URL
            if (details != null) {
                URL baseUrl = details.baseUrl;

                if (baseUrl != null) {
                    url = UrlUtils.createAbsoluteUrl(baseUrl, controlUri);
                } else {
                    url = UrlUtils.createAbsoluteUrl(((RemoteDeviceIdentity) device.identity).descriptorUrl, controlUri);
                }
            } else {
                url = UrlUtils.createAbsoluteUrl(((RemoteDeviceIdentity) device.identity).descriptorUrl, controlUri);
            }
        } catch (IllegalArgumentException ex) {
            onFailure("bad control URL: " + remoteService.controlUri);
            return;
        }

        ControlPointImpl controlPoint   = (ControlPointImpl) getCallback();
        ControlConfig    config         = (ControlConfig) controlPoint.config;

        PendingAction pendingAction = new PendingAction(config.executor, action, url);
        // Runs on the calling thread, so the response is read only after the request has finished.
        pendingAction.run();

        ActionResponse actionResponse = (ActionResponse) pendingAction.response;

        // No response at all is reported with only the failure message, without an HTTP body.
        if (actionResponse == null) {
            reportError(action, null);
        } else {
            HttpResponse httpResponse = (HttpResponse) actionResponse.httpResponse;

            if (httpResponse.isError()) {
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
        executeAction();
    }

    @Override
    public final String toString() {
        return describe();
    }
}
