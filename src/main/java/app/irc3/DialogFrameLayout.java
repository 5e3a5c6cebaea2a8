/*
 * Content frame for a panel window: key events go to the WindowDelegate first, and a touch that
 * starts outside its bounds closes panel 0.
 */
package app.irc3;

import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.ContentFrameLayout;

import app.messages.IrcMessages;
import androidx.appcompat.view.ContextThemeWrapper;

public final class DialogFrameLayout extends ContentFrameLayout {
   public final WindowDelegate delegate;

   public DialogFrameLayout(WindowDelegate delegate, ContextThemeWrapper context) {
      super(context, null);
      this.delegate = delegate;
   }

   @Override
   public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
      // Only keys the delegate does not handle reach normal dispatch.
      return this.delegate.handleKeyEvent(keyEvent) || super.dispatchKeyEvent(keyEvent);
   }

   @Override
   public final boolean onInterceptTouchEvent(MotionEvent ev) {
      if (ev.getAction() == MotionEvent.ACTION_DOWN) {
         int x = (int) ev.getX();
         int y = (int) ev.getY();
         // a touch outside the panel closes it
         if (x < -5 || y < -5 || x > this.getWidth() + 5 || y > this.getHeight() + 5) {
            WindowDelegate delegate = this.delegate;
            delegate.closePanel(delegate.getPanelState(0), true);
            // Returning true consumes the gesture, so child views never see it.
            return true;
         }
      }

      return super.onInterceptTouchEvent(ev);
   }

   @Override
   public final void setBackgroundResource(int resId) {
      this.setBackgroundDrawable(IrcMessages.loadDrawable(this.getContext(), resId));
   }
}
