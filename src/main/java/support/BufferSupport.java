package support;

/**
 * The shared helper BufferReader creates on first use (flatbuffers' default Utf8, not on the classpath).
 */
public final class BufferSupport {
    /**
     * Null until assigned; static, so one value serves the whole process.
     */
    public static BufferSupport instance;
}
