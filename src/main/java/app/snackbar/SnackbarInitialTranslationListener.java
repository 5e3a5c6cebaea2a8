/*
 * Update listener that moves the owner's view to each animated int value. It either offsets top
 * and bottom by the change since the last frame or sets translationY directly.
 */
package app.snackbar;

import android.animation.ValueAnimator;

import androidx.core.view.ViewCompat;

public final class SnackbarInitialTranslationListener implements ValueAnimator.AnimatorUpdateListener {
	public final BaseSnackbar owner;
	/**
	 * Starts at 0, so the first offset applied is the full animated value.
	 */
	public int lastTranslation = 0;
	
	public SnackbarInitialTranslationListener(BaseSnackbar b) {
		this.owner = b;
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator animator) 
	{
		int currentAnimatedIntValue = (int) animator.getAnimatedValue() ;
		if (BaseSnackbar.USE_COMPAT_OFFSET) {
			ViewCompat.offsetTopAndBottom(this.owner.view, currentAnimatedIntValue - this.lastTranslation);
		} else {
			this.owner.view.setTranslationY(currentAnimatedIntValue);
		}

		lastTranslation = currentAnimatedIntValue;
	}
	
}
