package display;

import android.content.Context;
import android.graphics.Rect;
import android.view.WindowManager;

/**
 * The window bounds SnackbarShowTask measures against (a newer Material's WindowUtils, absent in 1.6.0).
 */
public final class DisplayUtils {
    public static Rect getWindowBounds(Context context) {
        // getCurrentWindowMetrics exists only from Android 11 (API 30), so callers must check the
        // version first.
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getCurrentWindowMetrics().getBounds();
    }
}
