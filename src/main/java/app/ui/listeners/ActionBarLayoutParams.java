/*
 * Layout parameters for views hosted in an AppCompat action bar, adding an integer flags field to
 * ActionBar.LayoutParams. The constructors build from XML attributes, from a wrap-content default,
 * or by copying other layout parameter types.
 */
package app.ui.listeners;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;

public final class ActionBarLayoutParams extends ActionBar.LayoutParams {

    public int flags = 0;

    public ActionBarLayoutParams(Context c, AttributeSet attrs) {
        super(c, attrs);
    }
    public ActionBarLayoutParams() {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Without explicit params a view sits at the start edge, centred vertically.
        gravity = Gravity.START | Gravity.CENTER_VERTICAL;
    }
    public ActionBarLayoutParams(ActionBarLayoutParams source) {
        super(source);
        // This is the only constructor that carries flags across; every other one leaves it at 0.
        this.flags = source.flags;
    }
    public ActionBarLayoutParams(ActionBar.LayoutParams source) {
        super(source);
    }
    public ActionBarLayoutParams(ViewGroup.MarginLayoutParams source) {
        super(source);
        this.leftMargin = source.leftMargin;
        this.topMargin = source.topMargin;
        this.rightMargin = source.rightMargin;
        this.bottomMargin = source.bottomMargin;
    }
    public ActionBarLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }
}
