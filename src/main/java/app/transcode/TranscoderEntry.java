package app.transcode;

/**
 * A transcoder with the resource class it takes and the class it gives.
 */
public final class TranscoderEntry {
    public final Class resourceClass;
    public final Class transcodedClass;
    public final ResourceTranscoder transcoder;

    /**
     * The transcoder turns a resource of resourceClass into transcodedClass.
     */
    public TranscoderEntry(Class resourceClass, Class transcodedClass, ResourceTranscoder transcoder) {
        this.resourceClass = resourceClass;
        this.transcodedClass = transcodedClass;
        this.transcoder = transcoder;
    }
}
