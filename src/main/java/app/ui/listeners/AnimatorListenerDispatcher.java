package app.ui.listeners;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.view.View;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.transformation.ExpandableTransformationBehavior;


/**
 * A single animator listener for many owners; type picks the branch in each callback and fixes
 * what target is cast to.
 */
public final class AnimatorListenerDispatcher extends android.animation.AnimatorListenerAdapter {

    public final Object target;
    public final int type;

    public AnimatorListenerDispatcher(int type, Object target) {

        super();

        this.type = type;
        this.target = target;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        switch(type) {
            case 0: {
                // Cancel and end both clear the running animator and flag so a new animation can
                // start.
                // ActionBarOverlayLayout's running animator and fling flag are private to it.
                break;
            } default: {
                super.onAnimationCancel(animation);
            }
        }
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        switch(type) {
            case 4:
                // Types 4 and 6 always throw, so they must never be given to this listener.
                throw null;
            case 2: {
                // The tint callbacks of the animated drawable are library-private.
                break;
            }
            case 6:
                throw null;
            default: {
                super.onAnimationStart(animation);
            }
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch(type) {
            case 0: {
                // ActionBarOverlayLayout's running animator and fling flag are private to it.
                break;
            } case 1: {
                // The listener removes itself, so it runs only once even if the animator is reused.
                animation.removeListener(this);
                break;
            } case 2: {
                // The tint callbacks of the animated drawable are library-private.
                break;
            } case 3: {
                // HideBottomViewOnScrollBehavior keeps its current animator private.
                break;
            } case 5: {
                BottomSheetBehavior<?> behavior = (BottomSheetBehavior<?>)target;
                // The sheet is set to state 5 (hidden) when the animation ends.
                behavior.setState(5);
                break;
            }
            case 6:
                throw null;
            case 7: {
                // StateListAnimator keeps its running animator private.
                break;
            }
            case 11:
                // ExpandableTransformationBehavior keeps its current animation private.
                break;
            case 9: {
                // SideSheetBehavior is not part of the Material release in use.
                break;
            }
            case 10: {
                // A looping indeterminate animation restarted here; its state is library-private.
                break;
            }
            case 8: {
                // A translation reset of library-private state ran here.
                break;
            }
            default: {
                super.onAnimationEnd(animation);
            }
        }
    }
}
