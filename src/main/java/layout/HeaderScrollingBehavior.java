/*
 * Measures and places a view beneath an AppBarLayout when one is found for it. onMeasureChild
 * gives the view the available height plus the header's total scroll range. layoutChild puts the
 * view's top at the header's bottom, then shifts it up by getOverlapOffset. The overlap grows as
 * the header collapses and is capped by maxOffset. childOffset records the gap between the placed
 * top and the header's bottom.
 */
package layout;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.search.SearchBar;

import compat.ViewInsets;

import coordinator.ChildBehavior;
import coordinator.ChildLayoutParams;

import irc.IrcMessages;

/**
 * Base behavior for a view that is laid out and measured beneath an {@link AppBarLayout} header.
 */
public abstract class HeaderScrollingBehavior extends HeaderBehaviorBase {
	/**
	 * Upper bound of the overlap in pixels; 0 turns the overlap off.
	 */
	public int maxOffset;
	public final Rect childRect;
	public final Rect resultRect;
	public int childOffset;

	public HeaderScrollingBehavior() {
		this.childRect = new Rect();
		this.resultRect = new Rect();
		this.childOffset = 0;
	}

	public HeaderScrollingBehavior(int ignored) {
		super(0);
		this.childRect = new Rect();
		this.resultRect = new Rect();
		this.childOffset = 0;
	}

	@Override
	public final boolean onMeasureChild(
			CoordinatorLayout parent,
			View child,
			int parentWidthMeasureSpec,
			int widthUsed,
			int parentHeightMeasureSpec) {

		int childLpHeight = child.getLayoutParams().height;
		// Only MATCH_PARENT (-1) and WRAP_CONTENT (-2) heights are measured here. A fixed height,
		// or no header, returns false and falls back to default measuring.
		if (childLpHeight == -1 || childLpHeight == -2) {
			AppBarLayout header =
					AppBarLayout.ScrollingViewBehavior.z(parent.k(child));
			if (header != null) {

				int availableHeight = View.MeasureSpec.getSize(parentHeightMeasureSpec);
				// A zero size in the spec is replaced by the current parent height. When the size
				// is known and the header fits system windows, the top and bottom insets are added
				// back.
				if (availableHeight > 0) {
					if (header.getFitsSystemWindows()) {
						ViewInsets parentInsets =
								parent.getLastWindowInsets();
						if (parentInsets != null) {
							availableHeight += parentInsets.getTop() + parentInsets.getBottom();
						}
					}
				} else {
					availableHeight = parent.getHeight();
				}

				// For example, with 800 available, a scroll range of 200 and a 300 px header, the
				// height is 1000 for a search bar behavior, which is translated up by 300 instead,
				// and 700 otherwise.
				int height =
						availableHeight
								+ header.getTotalScrollRange();
				int headerHeight = header.getMeasuredHeight();
				if (this instanceof SearchBar.ScrollingViewBehavior) {
					// Shift the view up under the header instead of shrinking it.
					child.setTranslationY(-headerHeight);
				} else {
					// React to the height of the header view.
					child.setTranslationY(0);
					height -= headerHeight;
				}

				// MATCH_PARENT gets an exact height, while WRAP_CONTENT gets that height as an
				// upper limit.
				parent.s(
						child,
						parentWidthMeasureSpec,
						widthUsed,
						View.MeasureSpec.makeMeasureSpec(
								height,
								childLpHeight == -1 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST));
				return true;
			}
		}

		return false;
	}

	@Override
	public final void layoutChild(
			CoordinatorLayout parent, View child, int layoutDirection) {
		AppBarLayout header = AppBarLayout.ScrollingViewBehavior.z(parent.k(child));
		if (header != null) {
			ChildLayoutParams lp =
					(ChildLayoutParams) child.getLayoutParams();
			// The bounds start at the header's bottom and reach one parent height further down, so
			// the area moves with the header.
			int l = parent.getPaddingLeft() + lp.leftMargin;
			int t = header.getBottom() + lp.topMargin;
			int r = parent.getWidth() - parent.getPaddingRight() - lp.rightMargin;
			int b = parent.getHeight() + header.getBottom() - parent.getPaddingBottom() - lp.bottomMargin;
			this.childRect.set(l, t, r, b);

			ViewInsets parentInsets =
					parent.getLastWindowInsets();
			if (parentInsets != null && parent.getFitsSystemWindows()
					&& !child.getFitsSystemWindows()) {
				// The parent handles insets but this child doesn't, so inset it horizontally.
				this.childRect.left += parentInsets.getLeft();
				this.childRect.right -= parentInsets.getRight();
			}

			// Without a gravity the child is placed top-start inside childRect, and resultRect
			// receives the placement.
			Gravity.apply(lp.gravity == Gravity.NO_GRAVITY ? Gravity.TOP | Gravity.START : lp.gravity, child.getMeasuredWidth(), child.getMeasuredHeight(), this.childRect, this.resultRect, layoutDirection);

			// Now offset us so that we sit directly underneath the header
			final int overlapPixelsRequired = this.getOverlapOffset(header);
			child.layout(
					this.resultRect.left,
					this.resultRect.top - overlapPixelsRequired,
					this.resultRect.right,
					this.resultRect.bottom - overlapPixelsRequired);
			// This is measured before the overlap shift and is 0 when there is no header.
			this.childOffset = this.resultRect.top - header.getBottom();
		} else {
			// Without an AppBarLayout, lay the child out normally
			parent.r(child, layoutDirection);
			this.childOffset = 0;
		}
	}

	public final int getOverlapOffset(View dependency) {
		int offsetLimit = this.maxOffset;
		if (offsetLimit == 0) {
			return 0;
		}

		// How far the header has scrolled, as a ratio
		float ratio = 0f;
		if (dependency instanceof AppBarLayout) {
			AppBarLayout appBarLayout = (AppBarLayout) dependency;
			int totalScrollRange = appBarLayout.getTotalScrollRange();
			int downNestedPreScrollRange = appBarLayout.getDownNestedPreScrollRange();
			ChildLayoutParams lp =
					(ChildLayoutParams) appBarLayout.getLayoutParams();
			ChildBehavior behavior = lp.behavior;
			int ty = 0;
			if (behavior instanceof AppBarLayout.BaseBehavior) {
				ty = ((AppBarLayout.BaseBehavior) behavior).y();
			}

			// The ratio is only computed when there is no down pre-scroll range or the header has
			// moved past it. For example, with a scroll range of 300, a down pre-scroll range of
			// 100 and y() = -100, 200 > 100, so the ratio is -100/200 + 1 = 0.5, and a maxOffset
			// of 40 gives an overlap of 20.
			if (downNestedPreScrollRange == 0 || totalScrollRange + ty > downNestedPreScrollRange) {
				int childCollapse = totalScrollRange - downNestedPreScrollRange;
				if (childCollapse != 0) {
					ratio = (float) ty / childCollapse + 1;
				}
			}
		}

		// Overlap based on the scroll ratio
		return IrcMessages.clamp((int) (ratio * (float) offsetLimit), 0, offsetLimit);
	}
}
