/*
 * Declares a transient bottom bar's view, context, timings, interpolators and insets as plain
 * fields. It also declares its dismiss, margin and shown/hidden callbacks as abstract methods, so
 * snackbar code can read that state and trigger those steps.
 */
package app.snackbar;

import android.animation.TimeInterpolator;
import android.content.Context;

import com.google.android.material.snackbar.ContentViewCallback;

/**
 * The hidden state and callbacks of Material's BaseTransientBottomBar that the snackbar listeners use.
 */
public abstract class BaseSnackbar {
    public static final boolean USE_COMPAT_OFFSET = false;
    /**
     * Log tag spelled as Material's own bar class name.
     */
    public static final String TAG = "BaseTransientBottomBar";

    public Context context;
    public SnackbarLayout view;
    public ContentViewCallback content;
    public int duration;
    public int fadeInDuration;
    public int fadeOutDuration;
    public TimeInterpolator fadeInterpolator;
    public TimeInterpolator scaleInterpolator;
    public TimeInterpolator slideInterpolator;
    public int maxBottomInset;
    public int bottomInset;
    public int insetLeft;
    public int insetRight;
    public int insetBottom;

    /**
     * event is the dismissal reason handed on to the bar's callbacks.
     */
    public abstract void dispatchDismiss(int event);

    public abstract void updateMargins();

    public abstract void onViewShown();

    public abstract void onViewHidden();
}
