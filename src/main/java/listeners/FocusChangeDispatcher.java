package listeners;

import android.view.View;

import co.zalsavik.coreirc.editors.NetworkEditorActivity;

/**
 * Kind 1: the network name field of the network editor; leaving it saves the network.
 */
public final class FocusChangeDispatcher implements View.OnFocusChangeListener {
    public final Object target;
    public final int kind;

    public FocusChangeDispatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Saves only when the field loses focus. kind is not checked, so target must be a
        // NetworkEditorActivity.
        if (!hasFocus) {
            ((NetworkEditorActivity) this.target).saveNetwork(false, false, null);
        }
    }
}
