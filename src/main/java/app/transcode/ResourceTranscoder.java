package app.transcode;

/**
 * Turns a resource of one class into another class.
 */
public interface ResourceTranscoder {
}
