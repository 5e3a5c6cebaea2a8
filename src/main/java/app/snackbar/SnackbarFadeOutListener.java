package app.snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.google.android.material.snackbar.ContentViewCallback;

public final class SnackbarFadeOutListener extends AnimatorListenerAdapter {
	public final int mode;
	public final BaseSnackbar owner;
	
	public SnackbarFadeOutListener(BaseSnackbar b, int dir, int mode) {
		this.mode = mode;
		this.owner = b;
	}
	
	@Override
	public void onAnimationEnd(Animator animator) {
		// Both branches call onViewHidden, so every mode reports the view hidden when the
		// animation ends.
		switch (this.mode) {
			case 0:
				this.owner.onViewHidden();
				break;
			
			default:
				this.owner.onViewHidden();
				break;
		}
		
	}
	
	@Override
	public void onAnimationStart(Animator animator) {
		// Only mode 1 fades anything. It fades the message view from 1 to 0 with no start delay,
		// and the action view only while visible. owner.content must be a ContentLayout or the
		// cast throws.
		switch (this.mode) {
			default:
				super.onAnimationStart(animator);
				break;
			
			case 1:
				ContentViewCallback v = owner.content;
				ContentLayout l = (ContentLayout) v;
				l.messageView.setAlpha(1f);
				l.messageView.animate().alpha(0f).setDuration(owner.fadeOutDuration).setInterpolator(l.contentInterpolator).setStartDelay(0).start();

				int actionTextVis = l.actionView.getVisibility();
				if (actionTextVis == View.VISIBLE)
				{
					l.actionView.setAlpha(1f);
					l.actionView.animate().alpha(0f).setDuration(owner.fadeOutDuration).setInterpolator(l.contentInterpolator).setStartDelay(0).start();
				}	
		}
	}
}
