package app.snackbar;

import android.view.View;

import compat.InsetsListener;
import compat.WindowInsetsValues;

public final class SnackbarInsetListener implements InsetsListener {

	public SnackbarInsetListener(BaseSnackbar b) {
		this.owner = b;
	}

	/**
	 * GONE is set only on an attached view, but the dismiss is always dispatched.
	 */
	public final void hideView(View v) {
		if (v.getParent() != null) {
			v.setVisibility(View.GONE);
		}
		this.owner.dispatchDismiss(0);
	}

	/**
	 * This records the insets and reapplies margins, returning the insets unchanged.
	 */
	@Override
	public WindowInsetsValues onApplyInsets(View view, WindowInsetsValues insets) {
		this.owner.insetLeft = insets.getInsetLeft();
		this.owner.insetRight = insets.getInsetRight();
		this.owner.insetBottom = insets.getInsetBottom();
		this.owner.updateMargins();
		return insets;
	}

	public final BaseSnackbar owner;

}
