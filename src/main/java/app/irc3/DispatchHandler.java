package app.irc3;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceScreen;

import java.lang.ref.WeakReference;

public final class DispatchHandler extends Handler {
   public final int kind;
   public final Object target;

   public DispatchHandler(DialogInterface alertDialog) {
      super();
      this.kind = 0;
      this.target = new WeakReference<>(alertDialog);
   }

   public DispatchHandler(Object obj, Looper looper, int i) {
      super(looper);
      this.kind = i;
      this.target = obj;
   }

   @Override
   public final void handleMessage(Message message) {
      switch (this.kind) {
         case 0:
            {
               // dialog button clicks carry their listener; what == 1 dismisses the dialog
               int what = message.what;
               if (what != -3 && what != -2 && what != -1) {
                  if (what == 1) {
                     ((DialogInterface) message.obj).dismiss();
                  }
               } else {
                  ((DialogInterface.OnClickListener) message.obj)
                          .onClick((DialogInterface) ((WeakReference) this.target).get(), message.what);
               }
               return;
            }
         case 1:
            super.handleMessage(message);
            return;
         default:
            if (message.what == 1) {
               PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) this.target;
               PreferenceScreen screen = fragment.getPreferenceScreen();
               if (screen != null) {
                  fragment.getListView().setAdapter(new PreferenceGroupAdapter(screen));
                  screen.onAttached();
               }
            }
            return;
      }

   }
}
