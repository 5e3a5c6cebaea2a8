package app.dcc;

/**
 * Events of a DccTransferThread, as it calls them on each listener of its session.
 */
public interface DccEventHandler {
    /**
     * Every event carries the transfer id, so one handler can tell concurrent transfers apart.
     */
    void onStart(long id, String localFile);

    void onProgress(long id, String localFile, long progress, long size, long speed);

    void onFailure(long id, String localFile, long progress, long size);

    void onCompletion(long id, long size, String fileName);

    void onStopped(long id);

    void sendDccSend(long id, String filename, long address, long size);
}
