/*
 * Snackbar root view that keeps its animation mode in a plain field, returned by getAnimationMode.
 */
package app.snackbar;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The snackbar's root view (Material's protected SnackbarBaseLayout).
 */
public class SnackbarLayout extends FrameLayout {
    public int animationMode;

    public SnackbarLayout(Context context) {
        super(context);
    }

    public int getAnimationMode() {
        return animationMode;
    }
}
