package layout;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * The lift colour state of the app bar that ScrimColorUpdater blends; Material 1.6.0's AppBarLayout has none.
 */
public final class LiftColorState {
    /** The status bar foreground. */
    public Drawable statusBarForeground;
    /** The colour the foreground was tinted with. */
    public Integer statusBarForegroundColor;
    /** The lift colour listeners. */
    public final ArrayList liftColorListeners = new ArrayList();
}
