/*
 * Animation listener that tells the owning snackbar its view is shown when the animation ends, in
 * every mode. In mode 0 it also fades in the message view, and the action view if it is visible,
 * starting from transparent.
 */
package app.snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.google.android.material.snackbar.ContentViewCallback;

public final class SnackbarFadeInListener extends AnimatorListenerAdapter {
	public final int mode;
	public final BaseSnackbar owner;
	
	public SnackbarFadeInListener(BaseSnackbar b, int mode) {
		this.mode = mode;
		this.owner = b;
	}
	
	@Override
	public void onAnimationEnd(Animator animator) {
		switch (this.mode) {
			case 0:
				this.owner.onViewShown();
				break;
			
			default:
				this.owner.onViewShown();
				break;
		}
		
	}
	
	@Override
	public void onAnimationStart(Animator animator) {
		switch (this.mode) {
			default:
				super.onAnimationStart(animator);
				break;
			
			case 0:
				int duration = this.owner.duration;
				int fadeInDuration = this.owner.fadeInDuration;
				ContentViewCallback v = owner.content;
				// The cast throws if owner.content is not a ContentLayout.
				ContentLayout l = (ContentLayout) v;
				l.messageView.setAlpha(0f);
				// The start delay of duration minus fadeInDuration makes the fade end duration ms
				// after start. With duration 250 and fadeInDuration 150, it waits 100 ms and then
				// fades for 150 ms.
				l.messageView.animate().alpha(1f).setDuration(fadeInDuration).setInterpolator(l.contentInterpolator).setStartDelay(duration - fadeInDuration).start();

				int actionTextVis = l.actionView.getVisibility();
				if (actionTextVis == View.VISIBLE)
				{
					l.actionView.setAlpha(0f);
					l.actionView.animate().alpha(1f).setDuration(fadeInDuration).setInterpolator(l.contentInterpolator).setStartDelay(duration - fadeInDuration).start();
				}
		}
	}
}
