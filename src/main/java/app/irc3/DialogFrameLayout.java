package app.irc3;

import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.ContentFrameLayout;

import app.messages.IrcMessages;

public final class DialogFrameLayout extends ContentFrameLayout {
   public final AppCompatDelegate delegate;

   public DialogFrameLayout(AppCompatDelegate delegate, ContextThemeWrapper context) {
      super(context, null);
      this.delegate = delegate;
   }

   @Override
   public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
      return super.dispatchKeyEvent(keyEvent);
   }

   @Override
   public final boolean onInterceptTouchEvent(MotionEvent ev) {
      if (ev.getAction() == 0) {
         int x = (int) ev.getX();
         int y = (int) ev.getY();
         // a touch outside the panel closes it
         if (x < -5 || y < -5 || x > this.getWidth() + 5 || y > this.getHeight() + 5) {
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
