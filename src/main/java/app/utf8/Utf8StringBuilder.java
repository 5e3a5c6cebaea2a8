package app.utf8;

/**
 * A {@link Utf8Decoder} that collects the decoded text in a StringBuilder (mode 1) or a
 * StringBuffer (any other mode).
 */
public final class Utf8StringBuilder extends Utf8Decoder {
    public final int mode;
    public final Object buffer;

    public Utf8StringBuilder(int capacity, int mode) {
        // Mode 1 gets a StringBuilder and every other mode a StringBuffer, which is what reset and
        // toString cast against.
        this(mode, mode != 1 ? new StringBuffer(capacity) : new StringBuilder(capacity));
    }

    private Utf8StringBuilder(int mode, Appendable buffer) {
        super(buffer);

        this.mode   = mode;
        this.buffer = buffer;
    }

    /**
     * Clears any partly decoded sequence too, so bytes from before the reset never join later
     * input.
     */
    public final void reset() {
        switch (mode) {
            case 1:
                pendingBytes = 0;
                ((StringBuilder) buffer).setLength(0);
                return;

            default:
                pendingBytes = 0;
                ((StringBuffer) buffer).setLength(0);
                return;
        }
    }

    @Override
    public final String toString() {
        // Mode 0 reads a StringBuffer; every other mode reads whichever buffer the constructor
        // made for it.
        switch (mode) {
            case 0:
                // A multi-byte sequence still waiting for its continuation bytes makes the text
                // incomplete, so reading it is refused.
                if (pendingBytes != 0) {
                    throw new IllegalArgumentException("Tried to read incomplete UTF8 decoded String");
                }
                return ((StringBuffer) buffer).toString();

            default:
                if (pendingBytes != 0) {
                    throw new IllegalArgumentException("Tried to read incomplete UTF8 decoded String");
                }
                return buffer.toString();
        }
    }
}
