package app.utf8;

/**
 * An exception thrown when an invalid UTF-8 encoded byte sequence is encountered.
 */
public final class InvalidUtf8Exception extends IllegalArgumentException {
    /**
     * Instantiates a new InvalidUtf8Exception with the given detail message.
     *
     * @param detail a String describing the nature of the invalid sequence that was encountered.
     */
    public InvalidUtf8Exception(String detail) {
        // The fixed prefix is always put before the detail, so a null detail gives "Not valid
        // UTF8! null".
        super("Not valid UTF8! " + detail);
    }
}
