package app.irc3;

import android.view.KeyEvent;

/**
 * The window delegate that owns a DialogFrameLayout (AppCompat's package-private AppCompatDelegateImpl).
 */
public abstract class WindowDelegate {
    /**
     * Returns true when the key event was handled.
     */
    public abstract boolean handleKeyEvent(KeyEvent keyEvent);

    public abstract void closePanel(PanelState panel, boolean doCallback);

    public abstract PanelState getPanelState(int featureId);
}
