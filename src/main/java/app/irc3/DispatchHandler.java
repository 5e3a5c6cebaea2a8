/*
 * Handles messages in one of three ways, chosen by kind. Kind 0 delivers alert-dialog button
 * clicks. Kind 1 drains LocalBroadcasts' pending queue and hands each intent to its live
 * subscribers. Any other kind binds a PrefsFragment's list to its preference screen. The dialog
 * constructor keeps the dialog only through a WeakReference; the other constructor takes any
 * target and runs on the given looper.
 */
package app.irc3;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.preference.PreferenceScreen;

import broadcast.EventSubscriber;
import broadcast.LocalBroadcasts;
import prefs.PrefsAdapter;
import prefs.PrefsFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class DispatchHandler extends Handler {
   public final int kind;
   public final Object target;

   public DispatchHandler(DialogInterface alertDialog) {
      super();
      this.kind = 0;
      // A weak reference keeps a queued message from holding the dialog reachable.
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
               // what -1 to -3 are the button ids set by setButton and obj is their listener; once
               // the dialog is collected, onClick receives null.
               if (what != -3 && what != -2 && what != -1) {
                  // For what 1, obj is the dialog itself.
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
            if (message.what == 1) {
               LocalBroadcasts broadcasts = (LocalBroadcasts) this.target;
               // Repeats until the queue is empty, so broadcasts queued while receivers run are
               // delivered in the same call.
               while (true) {
                  int count;
                  PendingBroadcast[] pending;
                  // The queue is copied and cleared under the lock, and delivery happens outside
                  // it, so the lock is not held while receivers run.
                  synchronized (broadcasts.lock) {
                     count = broadcasts.pending.size();
                     if (count <= 0) {
                        return;
                     }
                     pending = new PendingBroadcast[count];
                     broadcasts.pending.toArray(pending);
                     broadcasts.pending.clear();
                  }
                  for (int index = 0; index < count; index++) {
                     PendingBroadcast broadcast = pending[index];
                     int receiverCount = ((ArrayList) broadcast.receivers).size();
                     for (int receiverIndex = 0; receiverIndex < receiverCount; receiverIndex++) {
                        EventSubscriber subscriber = (EventSubscriber) ((ArrayList) broadcast.receivers).get(receiverIndex);
                        // A subscriber marked dead is skipped even though it is still in the
                        // receiver list.
                        if (!subscriber.dead) {
                           subscriber.receiver.onReceive(broadcasts.appContext, (Intent) broadcast.intent);
                        }
                     }
                  }
               }
            }

            // Reached only for other message codes; what 1 returns from inside the drain loop.
            super.handleMessage(message);
            return;
         default:
            if (message.what == 1) {
               PrefsFragment fragment = (PrefsFragment) this.target;
               PreferenceScreen screen = fragment.preferenceManager.preferenceScreen;
               // Nothing happens until the preference screen is set.
               if (screen != null) {
                  fragment.listView.setAdapter(new PrefsAdapter(screen));
                  screen.j();
               }
            }
            return;
      }

   }
}
