package app.snackbar;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The snackbar content's hidden message view, action view and content interpolator.
 */
public class ContentLayout extends LinearLayout {
    /**
     * This constructor leaves both views and the interpolator null.
     */
    public TextView messageView;
    public Button actionView;
    public TimeInterpolator contentInterpolator;

    public ContentLayout(Context context) {
        super(context);
    }
}
