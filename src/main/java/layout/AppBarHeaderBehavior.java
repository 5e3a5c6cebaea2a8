/*
 * Drives an app bar header from raw touch events. onInterceptTouchEvent decides on ACTION_DOWN
 * whether a drag may start, and claims the gesture once a move goes past the touch slop.
 * onTouchEvent then moves the header by each vertical delta and, on ACTION_UP, flings it with an
 * OverScroller that a posted task steps. Both handlers share the drag flag, the tracked pointer
 * id, the last touch y and a VelocityTracker. The tracker is obtained when a drag is armed and
 * recycled on up or cancel. Subclasses supply the current offset and the bounded offset setter.
 */
package layout;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import tasks.PostedTask;

/**
 * Touch handling for an {@link AppBarLayout} header that can be dragged and flung vertically.
 */
public abstract class AppBarHeaderBehavior
		extends HeaderBehaviorBase {

	public VelocityTracker velocityTracker;
	public boolean isDragging;
	/**
	 * -1 means no pointer is tracked; it is reset on every down, up and cancel.
	 */
	public int activePointerId = -1;
	public int lastTouchY;
	/**
	 * -1 until the first intercepted event reads the scaled slop from ViewConfiguration, so the
	 * slop is looked up only once per instance.
	 */
	public int touchSlop = -1;

	public PostedTask flingRunnable;
	public OverScroller overScroller;

	public AppBarHeaderBehavior() {
		super();
	}

	public AppBarHeaderBehavior(int ignored) {
		super(0);
	}

	@Override
	public final boolean onInterceptTouchEvent(
			CoordinatorLayout parent,
			View child,
			MotionEvent motionEvent) {
		if (this.touchSlop < 0) {
			this.touchSlop =
					ViewConfiguration.get(parent.getContext())
							.getScaledTouchSlop();
		}

		// A move only claims the gesture after ACTION_DOWN has armed isDragging and the tracked
		// pointer has moved more than touchSlop. For example, with slop 8 and last y 100, a y of
		// 109 gives 9 > 8, so the event is intercepted and lastTouchY becomes 109.
		if (motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE
				&& this.isDragging) {
			if (this.activePointerId == -1) {
				return false;
			}

			int pointerIndex =
					motionEvent.findPointerIndex(this.activePointerId);
			// If the tracked pointer is no longer in the event, nothing is intercepted.
			if (pointerIndex == -1) {
				return false;
			}

			int y = (int) motionEvent.getY(pointerIndex);
			if (Math.abs(y - this.lastTouchY) > this.touchSlop) {
				this.lastTouchY = y;
				return true;
			}
		}

		// Each down clears the old pointer. Dragging is armed only when parent.p accepts the touch
		// point and either behavior.p is null, or its referenced view is shown and
		// canScrollVertically(-1) is false.
		if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
			this.activePointerId = -1;

			int x = (int) motionEvent.getX();
			int y = (int) motionEvent.getY();
			// This requires the concrete subclass to be an AppBarLayout.BaseBehavior; any other
			// subclass fails here with ClassCastException.
			AppBarLayout.BaseBehavior behavior = (AppBarLayout.BaseBehavior)
					this;
			AppBarLayout appBarLayout = (AppBarLayout) child;
			View scroll;
			this.isDragging =
					(behavior.p == null
							|| ((scroll = (View) behavior.p.get()) != null
									&& scroll.isShown()
									&& !scroll.canScrollVertically(-1)))
							&& parent.p(child, x, y);

			if (this.isDragging) {
				this.lastTouchY = y;
				this.activePointerId = motionEvent.getPointerId(0);
				obtainVelocityTracker();

				// A touch during a running fling stops the fling and is intercepted at once, so
				// the header is caught where it is.
				if (this.overScroller != null
						&& !this.overScroller.isFinished()) {
					this.overScroller.abortAnimation();
					return true;
				}
			}
		}

		// Every intercepted event is fed to the tracker once it exists, so the fling velocity
		// includes the moves made before the gesture was claimed.
		if (this.velocityTracker != null) {
			this.velocityTracker.addMovement(motionEvent);
		}

		return false;
	}

	@Override
	public final boolean onTouchEvent(
			CoordinatorLayout parent,
			View child,
			MotionEvent ev) {

		boolean consumed = false;

		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				// The header moves by the difference from the last y. A finger moving up by 12 px
				// gives dy = 12, so the requested offset is the current offset minus 12.
				int activePointerIndex =
						ev.findPointerIndex(
								this.activePointerId);

				if (activePointerIndex == -1) {
					return false;
				}

				int y = (int) ev.getY(activePointerIndex);
				int dy = this.lastTouchY - y;

				this.lastTouchY = y;
				AppBarLayout appBarLayout = (AppBarLayout) child;
				// The lower bound is the negated down nested scroll range plus the top inset, and
				// the upper bound passed below is 0, so a drag never takes the offset above 0.
				int top = -appBarLayout.getDownNestedScrollRange() + appBarLayout.getTopInset();

				this.setHeaderTopBottomOffset(parent, child, this.getTopBottomOffsetForScrollingSibling() - dy, top, 0);
				break;
			case MotionEvent.ACTION_UP:
				if (this.velocityTracker != null) {
					this.velocityTracker.addMovement(ev);
					// The velocity is in pixels per second and is read for the tracked pointer.
					this.velocityTracker.computeCurrentVelocity(1000);
					float yvel = this.velocityTracker.getYVelocity(
							this.activePointerId);
					AppBarLayout appBar = (AppBarLayout) child;
					int minOffset = -appBar.getTotalScrollRange();
					// A pending fling task is removed before a new one starts, so two tasks never
					// step the scroller at the same time.
					if (this.flingRunnable != null) {
						child.removeCallbacks(this.flingRunnable);
						this.flingRunnable = null;
					}
					if (this.overScroller == null) {
						this.overScroller = new OverScroller(child.getContext());
					}

					// The fling starts at the current offset and is bounded between
					// -totalScrollRange and 0. If the scroller has a step to take, a PostedTask
					// posted on the animation frame continues it; otherwise G is called at once,
					// and appBar.d is applied when appBar.m is set.
					this.overScroller.fling(0, this.getOffset(), 0, Math.round(yvel), 0, 0, minOffset, 0);
					if (this.overScroller.computeScrollOffset()) {
						PostedTask flingRunnable =
								new PostedTask(this, parent, child, 4);
						this.flingRunnable = flingRunnable;
						child.postOnAnimation(flingRunnable);
					} else {
						((AppBarLayout.BaseBehavior) this).G(parent, appBar);
						if (appBar.m) {
							appBar.d(appBar.e(AppBarLayout.BaseBehavior.D(parent)));
						}
					}
					// consumed only becomes true when a tracker exists, which happens after a drag
					// has been armed.
					consumed = true;
				}
				// Up and cancel end the gesture the same way, except that only up flings.
				isDragging = false;
				activePointerId = -1;
				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				isDragging = false;
				activePointerId = -1;
				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}
				break;
			case 5:
				break;
			case 6:
				// For action 6, tracking moves to one of the first two pointers: if index 0 left,
				// index 1 takes over, otherwise index 0 does. lastTouchY is rebased on that
				// pointer, rounded by +0.5, so the next move does not jump.
				int lastActionIndex =
						ev.getActionIndex();
				int newPointerIndex =
						lastActionIndex
								== 0
								? 1
								: 0;
				this.activePointerId =
						ev.getPointerId(
								newPointerIndex);
				this.lastTouchY =
						(int)
								(ev.getY(newPointerIndex)
										+ 0.5F);
				break;
		}

		// Track the event unless the tracker has been recycled.
		if (this.velocityTracker != null) {
			this.velocityTracker.addMovement(ev);
		}

		// This stays true for the rest of a claimed drag, so later moves keep arriving here.
		return this.isDragging || consumed;
	}

	public abstract int getTopBottomOffsetForScrollingSibling();

	/**
	 * The offset is set with no practical bound, since the full int range is passed as min and
	 * max.
	 */
	public final void setHeaderOffset(
			CoordinatorLayout coordinatorLayout, View header, int newOffset) {
		this.setHeaderTopBottomOffset(
				coordinatorLayout,
				header,
				newOffset,
				Integer.MIN_VALUE,
				Integer.MAX_VALUE);
	}

	/**
	 * Sets the vertical offset of the header within the given bounds.
	 */
	public abstract int setHeaderTopBottomOffset(
			CoordinatorLayout coordinatorLayout,
			View header,
			int newOffset,
			int minOffset,
			int maxOffset);

	private void obtainVelocityTracker() {
		if (this.velocityTracker == null) {
			this.velocityTracker = VelocityTracker.obtain();
		}
	}
}
