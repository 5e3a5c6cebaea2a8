package app.utf8;

/**
 * The UTF-8 decoding appender (jetty's Utf8Appendable, not on the classpath) that Utf8StringBuilder extends.
 */
public abstract class Utf8Decoder {
    public final Appendable appendable;
    public int pendingBytes;

    public Utf8Decoder(Appendable appendable) {
        this.appendable = appendable;
    }
}
