/*
 * Update listener that slides the owner's view to each animated int value. It either offsets top
 * and bottom by the change since the last frame or sets translationY directly.
 */
package app.snackbar;

import android.animation.ValueAnimator;

import androidx.core.view.ViewCompat;

public final class SnackbarTranslationListener implements ValueAnimator.AnimatorUpdateListener {
	public final BaseSnackbar owner;
	public int lastTranslation;
	
	public SnackbarTranslationListener(BaseSnackbar b, int trans) {
		// Starts at the offset already applied before the animation, so the first frame moves only
		// by the difference.
		this.lastTranslation = trans;
		this.owner = b;
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator animator) {
		int currentAnimatedIntValue = (int) animator.getAnimatedValue() ;
		if (BaseSnackbar.USE_COMPAT_OFFSET) {
			ViewCompat.offsetTopAndBottom(this.owner.view, currentAnimatedIntValue - this.lastTranslation);
		} else {
			this.owner.view.setTranslationY(currentAnimatedIntValue);
		}
		lastTranslation = currentAnimatedIntValue;
	}
	
}
