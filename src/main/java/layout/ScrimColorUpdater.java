/*
 * On each animation frame, blends the default colors of the two color state lists by the animated
 * fraction and sets the result as the background drawable's fill. It also tints the status bar
 * foreground with the same color, but only when that foreground and its stored color are set and
 * the color equals scrimId.
 */
package layout;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;

import androidx.activity.i_2;

import java.util.ArrayList;

import com.google.android.material.shape.MaterialShapeDrawable;

/**
 * Blends the app bar background between two colors while the animation runs.
 **/
public final class ScrimColorUpdater implements ValueAnimator.AnimatorUpdateListener {

	public final LiftColorState appBarLayout;
	public final ColorStateList startColor;
	public final ColorStateList endColor;
	public final MaterialShapeDrawable backgroundDrawable;
	public final Integer scrimId;

	public ScrimColorUpdater(
			LiftColorState appBarLayout,
			ColorStateList startColor,
			ColorStateList endColor,
			MaterialShapeDrawable backgroundDrawable,
			Integer scrimId) {

		this.appBarLayout = appBarLayout;
		this.startColor = startColor;
		this.endColor = endColor;
		this.backgroundDrawable = backgroundDrawable;
		this.scrimId = scrimId;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator animator) {
		// The animated value must be a Float fraction; for example, 0.5 lands halfway between the
		// start and end colors in each ARGB channel.
		int animatedColor =
				com.google.android.material.animation.ArgbEvaluatorCompat.getInstance().evaluate(
						(Float)
								animator.getAnimatedValue(),
						this.startColor.getDefaultColor(),
						this.endColor.getDefaultColor());

		this.backgroundDrawable.setFillColor(ColorStateList.valueOf(animatedColor));

		// The color goes further only when the foreground and its colour are set and the colour
		// equals scrimId.
		if (appBarLayout.statusBarForeground != null
				&& appBarLayout.statusBarForegroundColor != null
				&& appBarLayout.statusBarForegroundColor.equals(this.scrimId)) {
			androidx.core.graphics.drawable.DrawableCompat.setTint(appBarLayout.statusBarForeground, animatedColor);
		}

		ArrayList listeners = appBarLayout.liftColorListeners;
		if (!listeners.isEmpty()) {
			for (Object listener : listeners) {
				i_2.requireNull(listener);
				if (this.backgroundDrawable.getFillColor() != null) {
					throw null;
				}
			}
		}
	}
}
