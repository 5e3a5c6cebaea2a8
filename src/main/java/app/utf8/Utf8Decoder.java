package app.utf8;

/**
 * The UTF-8 decoding appender that Utf8StringBuilder extends: where decoded text goes, and how many
 * bytes of a multi-byte sequence are still awaited.
 */
public abstract class Utf8Decoder {
    public final Appendable appendable;
    /**
     * Zero when no multi-byte sequence is waiting for more bytes.
     */
    public int pendingBytes;

    public Utf8Decoder(Appendable appendable) {
        this.appendable = appendable;
    }
}
