package app.transcode;

/**
 * The transcoder that hands a resource back unchanged.
 */
public final class UnitTranscoder implements ResourceTranscoder {
    /**
     * The class holds no state, so this one shared instance serves every use.
     */
    public static final UnitTranscoder IDENTITY = new UnitTranscoder();
}
