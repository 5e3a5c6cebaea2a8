package soap;

import message.MessageOperation;
import message.StreamMessage;

/**
 * Built either from a message operation or from another stream message.
 */
public final class SoapRequest extends StreamMessage implements SoapRequestable {
    public SoapRequest(MessageOperation m) {
        super(m);
    }

    public SoapRequest(StreamMessage r) {
        super(r);
    }
}
