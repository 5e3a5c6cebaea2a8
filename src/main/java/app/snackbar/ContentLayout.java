package app.snackbar;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The snackbar content's hidden message view (c), action view (d) and interpolator (e).
 */
public class ContentLayout extends LinearLayout {
    public TextView c;
    public Button d;
    public TimeInterpolator e;

    public ContentLayout(Context context) {
        super(context);
    }
}
