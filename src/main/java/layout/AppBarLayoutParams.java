/*
 * Layout params for app bar children that read a collapse mode, an optional helper and an optional
 * interpolator from styled attributes.
 */
package layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import app.attrs.ThemeAttrs;

/**
 * Defines the per-widget layout parameters for
 * {@link com.google.android.material.appbar.AppBarLayout}.
 */
public final class AppBarLayoutParams extends LinearLayout.LayoutParams {
	public int collapseMode = 1;
	public TypedHelper collapsingHelper;
	public Interpolator interpolator;

	public AppBarLayoutParams(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a =
				context.obtainStyledAttributes(attrs, ThemeAttrs.attrs2);
		// The XML constructor replaces the field default of 1 with the attribute value, which is 0
		// when the attribute is unset.
		this.collapseMode =
				a.getInt(1, 0);
		int collapsingHelperResId =
				a.getInt(0, 0);
		// Only value 1 creates a TypedHelper of kind 0; any other value leaves the helper null.
		switch (collapsingHelperResId) {
            case 1:
				this.collapsingHelper = new TypedHelper(0);
                break;
            default:
				this.collapsingHelper = null;
                break;
        }

		// The interpolator is loaded only when the attribute is present; otherwise it stays null.
		if (a.hasValue(2)) {
			this.interpolator =
					AnimationUtils.loadInterpolator(
							context,
							a.getResourceId(
									2, 0));
		}
		a.recycle();
	}

	public AppBarLayoutParams(LinearLayout.LayoutParams source) {
		super(source);
	}

	public AppBarLayoutParams(ViewGroup.MarginLayoutParams source) {
		super(source);
	}

	public AppBarLayoutParams(ViewGroup.LayoutParams source) {
		super(source);
	}

	public AppBarLayoutParams() {
		super(MATCH_PARENT, WRAP_CONTENT);
		this.collapseMode = 1;
	}
}
