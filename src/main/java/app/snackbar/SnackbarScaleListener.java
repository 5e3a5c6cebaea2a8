/*
 * Update listener for float animators. Mode 0 applies the animated value as the owner view's
 * alpha, and any other mode applies it as both X and Y scale.
 */
package app.snackbar;

import android.animation.ValueAnimator;

public final class SnackbarScaleListener implements ValueAnimator.AnimatorUpdateListener {
	public final int mode;
	public final BaseSnackbar owner;
	
	
	public SnackbarScaleListener(BaseSnackbar b, int m) {
		this.mode = m;
		this.owner = b;
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator animator) 
	{
		
		switch (this.mode) {
			case 0: 
				this.owner.view.setAlpha((float) animator.getAnimatedValue());
				break;
			
			default:
				float scale = (float) animator.getAnimatedValue();
				this.owner.view.setScaleX(scale);
				this.owner.view.setScaleY(scale);
				break;
				
		}
		
	}
	
}
