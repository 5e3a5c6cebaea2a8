/*
 * A StreamRequestMessage subclass that adds only the SoapRequestable type and passes both
 * constructors straight to the parent.
 */
package soap;

import org.jupnp.model.message.StreamRequestMessage;
import org.jupnp.model.message.UpnpRequest;

public final class SoapRequest extends StreamRequestMessage implements SoapRequestable {
    public SoapRequest(UpnpRequest m) {
        super(m);
    }

    public SoapRequest(StreamRequestMessage r) {
        super(r);
    }
}
