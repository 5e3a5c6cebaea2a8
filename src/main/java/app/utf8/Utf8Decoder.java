package app.utf8;

/**
 * The UTF-8 decoding appender (as jetty's Utf8Appendable, whose state field has another name) that Utf8StringBuilder extends.
 */
public abstract class Utf8Decoder {
    public final Appendable appendable;
    public int pendingBytes;

    public Utf8Decoder(Appendable appendable) {
        this.appendable = appendable;
    }
}
