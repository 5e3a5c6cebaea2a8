/*
 * Opens an asset through its file descriptor so it can be read as a FileInputStream, and reports
 * through AssetCallback when the asset cannot be opened that way because it is stored compressed.
 * The constructor picks a key table from ApiKeys according to the running Android SDK level.
 * Results reach the callback through scheduleCallback, which wraps them in a ForwardingTask and
 * runs it on the supplied executor, so callbacks arrive on the executor's thread and not the
 * caller's.
 */
package app.asset;

import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

public final class AssetLoader {

    public final Executor executor;
    public final AssetCallback callback;
    public final String assetPath;
    public final File file;
    public Segment[] segments;
    public byte[] fallbackKey;
    public final byte[] keyBytes;
    public boolean closed = false;

    public AssetLoader(AssetManager assetManager, Executor executor, AssetCallback callback, String assetPath, File file) {
        this.executor = executor;
        this.callback = callback;
        this.assetPath = assetPath;
        this.file = file;

        // Only SDK levels 24 to 33 get a key table; several levels share one, for example 29 and
        // 30 both take API_28 and 32 and 33 take API_31. On any level outside that range keyBytes
        // stays null.
        final int androidVersion = Build.VERSION.SDK_INT;
        byte[] bytes = null;
        if (androidVersion >= 24 && androidVersion <= 33 /* Android 13 */) {
            switch (androidVersion) {
                default: {
                    break;
                }
                case 24: {
                    bytes = ApiKeys.API_24;
                    break;
                }
                case 25: {
                    bytes = ApiKeys.API_24;
                    break;
                }
                case 26: {
                    bytes = ApiKeys.API_26;
                    break;
                }
                case 27: {
                    bytes = ApiKeys.API_27;
                    break;
                }
                case 28: {
                    bytes = ApiKeys.API_28;
                    break;
                }
                case 29: {
                    bytes = ApiKeys.API_28;
                    break;
                }
                case 30: {
                    bytes = ApiKeys.API_28;
                    break;
                }
                case 31: {
                    bytes = ApiKeys.API_31;
                    break;
                }
                case 32: {
                    bytes = ApiKeys.API_31;
                    break;
                }
                case 33: {
                    bytes = ApiKeys.API_31;
                    break;
                }
            }
        }
        keyBytes = bytes;
    }

    public final FileInputStream openStream(AssetManager assetManager, String assetPath) throws IOException {
        FileInputStream stream;
        try {
            // AssetManager.openFd throws FileNotFoundException for assets that are stored
            // compressed in the package, which is why the message text is inspected below.
            stream = assetManager.openFd(assetPath).createInputStream();
        } catch (FileNotFoundException e) {
            String message = e.getMessage();
            // Report assets that fail to open because they are compressed.
            if (message != null && message.contains("compressed")) {
                callback.onCompressedAsset();
            }
            // Any FileNotFoundException, compressed or not, yields null, so callers must check the
            // result before reading. Other IOExceptions still propagate.
            stream = null;
        }
        return stream;
    }

    public final void scheduleCallback(int index, Serializable value) {
        // Kind 0 makes the task reach the callback through this loader's callback field.
        executor.execute(new ForwardingTask(index, 0, this, value));
    }
}
