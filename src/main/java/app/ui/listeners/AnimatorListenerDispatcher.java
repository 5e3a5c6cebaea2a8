/*
 * One animator listener whose behaviour is picked by an integer type code fixed at construction.
 * Each callback switches on that code and casts target to the class the matching case expects,
 * then resets or restarts state on it. Codes that have no case in a callback fall back to the
 * no-op adapter methods. This lets one class serve overlay layouts, tinted drawables, sheet
 * behaviours, looping animations and translation controllers without a separate listener type for
 * each.
 */
package app.ui.listeners;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.view.View;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.transformation.ExpandableTransformationBehavior;

import viewsupport.AnimatorHolder;
import effects.LoopingAnimation;
import animation.AnimatedItem;
import drawable.TintAnimatedDrawable;
import tint.TintCallback;
import motion.TranslationController;

import java.util.ArrayList;

public final class AnimatorListenerDispatcher extends android.animation.AnimatorListenerAdapter {

    /**
     * Its runtime class has to match what the case for type casts to; otherwise the cast fails
     * with ClassCastException when the callback fires.
     */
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
                // Cancel and end both reset the same two fields, so an interrupted animation
                // leaves the layout in the same state as one that finished.
                ActionBarOverlayLayout layout = (ActionBarOverlayLayout)target;
                layout.C = null;
                layout.m = false;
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
                androidx.activity.i_2.requireNull(target);
                throw null;
            case 2: {

                // The loop runs over a copy of the callback list, so callbacks that change the
                // drawable's own list while it runs cannot break the iteration.
                ArrayList<TintCallback> actions
                        = new ArrayList<TintCallback>(((TintAnimatedDrawable)target).callbacks);

                final int actionCount = actions.size();

                for(int position = 0; position < actionCount; ++position) {
                    TintCallback callback = (TintCallback)actions.get(position);
                    final ColorStateList colors =
                            callback.owner.tintList;

                    if(colors != null) {

                        // At start, each callback whose owner has a tint list passes along the
                        // colour for the owner's current drawable state, falling back to the
                        // list's default colour; owners without a tint list are skipped.
                        com.bumptech.glide.d_2
                                .G0((TintAnimatedDrawable)target,
                                colors.getColorForState(callback.owner.drawableState,
                                        colors.getDefaultColor()));
                    }
                }

                break;
            }
            case 6:
                androidx.activity.i_2.requireNull(target);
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
                ActionBarOverlayLayout layout = (ActionBarOverlayLayout)target;
                layout.C = null;
                layout.m = false;
                break;
            } case 1: {
                ((AnimatedItem)target).finishAnimation();
                // The listener detaches itself after finishing the item, so later runs of the same
                // animator do not call it again.
                animation.removeListener(this);
                break;
            } case 2: {

                ArrayList<TintCallback> actions
                        = new ArrayList<TintCallback>(((TintAnimatedDrawable)target).callbacks);

                final int actionCount = actions.size();

                for(int position = 0; position < actionCount; ++position) {
                    TintCallback callback = (TintCallback)actions.get(position);

                    final ColorStateList colors =
                            callback.owner.tintList;

                    if(colors != null) {

                        // At end, each owner's whole tint list is passed, not a single resolved
                        // colour as at start.
                        com.bumptech.glide.d_2
                                .I0((TintAnimatedDrawable)target, colors);
                    }
                }

                break;
            } case 3: {
                ((HideBottomViewOnScrollBehavior)target).j = null;
                break;
            } case 5: {
                BottomSheetBehavior<?> behavior = (BottomSheetBehavior<?>)target;
                behavior.J(5);

                // Layout is requested only when both the holder and the object it returns are
                // non-null.
                if (behavior.W != null && behavior.W.get() != null) {
                    ((View)behavior.W.get()).requestLayout();
                }
                break;
            }
            case 6:
                androidx.activity.i_2.requireNull(target);
                throw null;
            case 7: {

                AnimatorHolder holder = (AnimatorHolder)target;

                // The field is cleared only when it still holds this very animation, so a newer
                // animator stored in the meantime is kept.
                if((ValueAnimator)holder.animator == animation) {
                    holder.animator = null;
                }

                break;
            }
            case 11:
                ((ExpandableTransformationBehavior)target).d = null;
                break;
            case 9: {
                SideSheetBehavior<?> behavior = (SideSheetBehavior<?>)target;
                behavior.x(5);

                if (behavior.r != null && behavior.r.get() != null)
                    ((View)behavior.r.get()).requestLayout();
                break;
            }
            case 10: {
                LoopingAnimation looping = ((LoopingAnimation)target);

                // The state is reset before the animator restarts; when this listener is attached
                // to that same animator, every end starts the next run.
                looping.resetState();
                looping.animator.start();
                break;
            }
            case 8: {

                TranslationController controller = (TranslationController)target;

                // Both the view and the controller go back to a zero offset, so they agree on the
                // resting position.
                controller.view.setTranslationY(0.0f);
                controller.applyOffset(0.0f);
                break;
            }
            default: {
                super.onAnimationEnd(animation);
            }
        }
    }
}
