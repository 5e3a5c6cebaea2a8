package i2;

/**
 * Thrown by the command parser when a typed command lacks a required argument.
 */
public class IncompleteCommandException extends RuntimeException {

    public IncompleteCommandException(String message) {
        super(message);
    }

    /**
     * With only a cause, getMessage returns the cause's toString.
     */
    public IncompleteCommandException(Throwable cause) {
        super(cause);
    }

}
