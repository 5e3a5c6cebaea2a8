package app.asset;

/**
 * The profile format version bytes per Android release (profileinstaller's ProfileVersion, not on the classpath).
 */
public final class ApiKeys {
    /**
     * Each value is three ASCII digits followed by a zero byte, four bytes in all.
     */
    public static final byte[] API_24 = {'0', '0', '1', 0};
    public static final byte[] API_26 = {'0', '0', '5', 0};
    public static final byte[] API_27 = {'0', '0', '9', 0};
    public static final byte[] API_28 = {'0', '1', '0', 0};
    public static final byte[] API_31 = {'0', '1', '5', 0};
}
