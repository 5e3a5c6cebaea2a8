/*
 * Adapts the DccEventHandler callbacks to the display methods an implementer supplies. Each
 * default on-method forwards its arguments unchanged to the matching show method, and onStopped
 * goes to onTransferRemoved. An implementer writes only the five abstract methods, unless it
 * overrides a default.
 */
package transfer;

import app.dcc.DccEventHandler;

/**
 * The DCC notifier's side of the transfer events; the DccEventHandler calls a transfer thread
 * makes go to these.
 */
public interface DccListener extends DccEventHandler {
    void onTransferRemoved(long id);

    void showCompletion(long id, long size, String fileName);

    void showFailure(long id, String localFile, long progress, long size);

    void showStart(long id, String localFile);

    void showProgress(long id, String localFile, long progress, long size, long speed);

    @Override
    default void onStart(long id, String localFile) {
        showStart(id, localFile);
    }

    @Override
    default void onProgress(long id, String localFile, long progress, long size, long speed) {
        showProgress(id, localFile, progress, size, speed);
    }

    @Override
    default void onFailure(long id, String localFile, long progress, long size) {
        showFailure(id, localFile, progress, size);
    }

    @Override
    default void onCompletion(long id, long size, String fileName) {
        showCompletion(id, size, fileName);
    }

    /**
     * A stopped transfer reaches onTransferRemoved with only its id, not showFailure.
     */
    @Override
    default void onStopped(long id) {
        onTransferRemoved(id);
    }
}
