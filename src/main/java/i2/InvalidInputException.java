package i2;

/**
 * Thrown when typed input or stored data is not valid. A subtype of IncompleteCommandException,
 * so the command callers that catch that exception catch this one too.
 */
public class InvalidInputException extends IncompleteCommandException {

    public InvalidInputException(String message) {
        super(message);
    }

    /**
     * Keeps the cause; as in the parent, the message is the cause's toString.
     */
    public InvalidInputException(Throwable cause) {
        super(cause);
    }

}
