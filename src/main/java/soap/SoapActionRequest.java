/*
 * Builds a POST request for an action call. It adds a content-type header and a SOAPACTION header
 * built from the service type's namespace, name and version plus the action name. The formatted
 * header value is kept in soapAction, and the header is logged at fine level.
 */
package soap;

import action.ActionModel;

import androidx.activity.i_2;

import header.ContentTypeHeader;
import header.Header;
import header.HeaderType;
import header.SoapActionHeader;

import irc.message.Message;

import java.net.URL;
import java.util.logging.Logger;

import message.RequestLine;
import message.RequestMessage;
import message.RequestMethod;

import types.ServerModel;

public final class SoapActionRequest extends RequestMessage implements SoapActionable {

    public static final Logger log = Logger.getLogger(SoapActionRequest.class.getName());
    public final String soapAction;

    /**
     * serviceAction.tags must hold an ActionModel; any other type fails with ClassCastException.
     */
    public SoapActionRequest(Message serviceAction, URL baseURL) {
        super(new RequestLine(RequestMethod.POST, baseURL));

        // HTTP request message requirements
        ActionModel soapProtocol = (ActionModel) serviceAction.tags;
        headers.add(HeaderType.CONTENT_TYPE, new ContentTypeHeader(ContentTypeHeader.DEFAULT_CONTENT_TYPE));

        // SOAP ACTION header
        ServerModel serverModel =
                new ServerModel(
                        soapProtocol.service.type.namespace,
                        soapProtocol.service.type.typeName,
                        soapProtocol.service.type.version,
                        soapProtocol.name
                );
        Header action = new SoapActionHeader(serverModel);

        // Formatted once here, so later reads do not rebuild it from the header.
        this.soapAction = ((ServerModel) action.value).format();

        // Any method other than POST is rejected before the SOAPACTION header is added.
        if (!((RequestLine) this.operation).method.equals(RequestMethod.POST)) {
            throw new IllegalArgumentException("Can't send action with request method: " + ((RequestLine) this.operation).method);
        }
        headers.add(HeaderType.SOAPACTION, action);
        log.fine("Added SOAP action header: " + action);

        i_2.requireNull(serviceAction.prefix);

    }
}
