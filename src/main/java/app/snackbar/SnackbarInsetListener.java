/*
 * Window insets listener that copies the system window's left, right and bottom insets into the
 * owning snackbar and has it update its margins. It returns the insets unchanged.
 */
package app.snackbar;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class SnackbarInsetListener implements OnApplyWindowInsetsListener {

	public SnackbarInsetListener(BaseSnackbar b) {
		this.owner = b;
	}

	public final void hideView(View v) {
		if (v.getParent() != null) {
			v.setVisibility(View.GONE);
		}
		// Dismisses with code 0 even when the view has no parent and so was not hidden.
		this.owner.dispatchDismiss(0);
	}

	@Override
	public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
		this.owner.insetLeft = insets.getSystemWindowInsetLeft();
		this.owner.insetRight = insets.getSystemWindowInsetRight();
		this.owner.insetBottom = insets.getSystemWindowInsetBottom();
		this.owner.updateMargins();
		return insets;
	}

	public final BaseSnackbar owner;

}
