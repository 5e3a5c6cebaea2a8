/*
 * Runnable that acts on the owning snackbar according to its mode. Mode 1 reports the view hidden.
 * Mode 0 raises the bottom margin so the view clears maxBottomInset. Any other mode animates the
 * view in, and the attached listeners report it shown when the animation ends. The view either
 * fades and scales in, when its animation mode is 1, or slides up from below.
 */
package app.snackbar;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import display.DisplayUtils;

public final class SnackbarShowTask implements Runnable {
    public final int mode;
    public final BaseSnackbar owner;

    public SnackbarShowTask(BaseSnackbar b, int m) {
		this.mode = m;
		this.owner = b;
	}
    
    @Override
	public void run() { 
		switch (this.mode) {
			case 1:
				this.owner.onViewHidden();
				break;
			
			default: {
                SnackbarLayout snackbarLayout = this.owner.view;
                if (snackbarLayout != null) {
                    if (snackbarLayout.getParent() != null) {
                    	snackbarLayout.setVisibility(View.VISIBLE);
                    }
                    // Alpha from 0 to 1 and scale from 0.8 to 1 run together for fadeInDuration.
                    // The fade-in listener gets mode 1, so it only reports the view shown at the
                    // end.
                    if (snackbarLayout.getAnimationMode() == 1) {
                        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
                        alphaAnimator.setInterpolator(this.owner.fadeInterpolator);
                        alphaAnimator.addUpdateListener(new SnackbarScaleListener(this.owner,0));
                        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(new float[]{0.8f, 1.0f});
                        scaleAnimator.setInterpolator(this.owner.scaleInterpolator);
                        scaleAnimator.addUpdateListener(new SnackbarScaleListener(this.owner,1));
                        AnimatorSet set = new AnimatorSet();
                        set.playTogether(new Animator[]{alphaAnimator, scaleAnimator});
                        set.setDuration(this.owner.fadeInDuration);
                        set.addListener(new SnackbarFadeInListener(this.owner,1));
                        set.start();
                        return;
                    }
                    // The starting offset is the height plus the bottom margin, which puts the
                    // view fully below its resting place. A 48 px view with a 16 px margin starts
                    // 64 px down.
                    int snackbarHeight = snackbarLayout.getHeight();
                    ViewGroup.LayoutParams params = snackbarLayout.getLayoutParams();
                    if (params instanceof ViewGroup.MarginLayoutParams) {
                        snackbarHeight += ((ViewGroup.MarginLayoutParams) params).bottomMargin;
                    }
                    if (BaseSnackbar.USE_COMPAT_OFFSET) {
                    	ViewCompat.offsetTopAndBottom(snackbarLayout, snackbarHeight);
                    } else {
                    	snackbarLayout.setTranslationY(snackbarHeight);
                    }
                    ValueAnimator animator = new ValueAnimator();
                    animator.setIntValues(new int[]{snackbarHeight, 0});
                    animator.setInterpolator(this.owner.slideInterpolator);
                    animator.setDuration(this.owner.duration);
                    animator.addListener(new SnackbarFadeInListener(this.owner,0));
                    // The translation listener starts from snackbarHeight, so its first offset is
                    // measured from the position already shifted.
                    animator.addUpdateListener(new SnackbarTranslationListener(this.owner,snackbarHeight));
                    animator.start();
                    return;
                }
                return;
			}
			
			case 0:
				if (owner.view != null) {
					Context context = owner.context;
					if (context != null) {
						Rect bounds = DisplayUtils.getWindowBounds(context);
						int screenHeight = bounds.height();
						int[] loc = new int[2];
						View snackbarView = owner.view;
						snackbarView.getLocationInWindow(loc);
						// Gap between the view's bottom and the window's bottom, with translationY
						// added back. A 2000 px window and a view ending at 1900 px give 100.
						int distanceToBottom = screenHeight - (loc[1] + snackbarView.getHeight()) + ((int) snackbarView.getTranslationY());
						if (distanceToBottom < owner.maxBottomInset) {
							ViewGroup.LayoutParams view = snackbarView.getLayoutParams();
							if (!(view instanceof ViewGroup.MarginLayoutParams)) {
								Log.w(BaseSnackbar.TAG,
										"Unable to apply gesture inset because layout params are not MarginLayoutParams");
							} else {
								owner.bottomInset = owner.maxBottomInset;
								ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view;
								// Grows the margin by the shortfall. With maxBottomInset 120, a
								// distance of 100 and a margin of 16, the margin becomes 36.
								params.bottomMargin = owner.maxBottomInset - distanceToBottom + params.bottomMargin;
								snackbarView.requestLayout();
							}
						} else {
							owner.bottomInset = owner.maxBottomInset;
						}
					}
				}

				break;
			
				
		}
		
	}
	
}
