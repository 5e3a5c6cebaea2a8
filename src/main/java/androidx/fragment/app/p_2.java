package androidx.fragment.app;

import i2.IncompleteCommandException;

/**
 * Thrown when typed input or stored data is not valid. A subtype of IncompleteCommandException,
 * so the command callers that catch that exception catch this one too.
 */
public class p_2 extends IncompleteCommandException {

    public p_2(String message) {
        super(message);
    }

    public p_2(Throwable cause) {
        super(cause);
    }

}
