package app.irc3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertController$RecycleListView;
import androidx.core.widget.NestedScrollView;

import co.zalsavik.coreirc.R;
import styles.Styleables;

/**
 * Holds an alert dialog's build state. It stores layout ids read from the theme's
 * alertDialogStyle, the text, icon and click Message for each of the three buttons, and references
 * to the views once they exist. The constructor reads the styled attributes and asks the dialog
 * delegate for window feature 1. setButton stores a button's label with a Message obtained from
 * dialogHandler, and DispatchHandler later delivers that Message to the listener. The static
 * helpers search a view tree for text editors, show or hide scroll indicators, and choose or
 * inflate a container view.
 */
public final class AlertDialogController {
   public ListAdapter adapter;
   public final int alertDialogLayout;
   public final Context context;
   public final BaseDialog dialog;
   /**
    * Holds the dialog weakly; button Messages are obtained from it, so clicks reach the listeners
    * through its handleMessage.
    */
   public final DispatchHandler dialogHandler;
   public Drawable iconDrawable;
   public ImageView iconView;
   public boolean isSetup = false;
   public int listPosition = 0;
   public final int listLayout;
   public NestedScrollView scrollView;
   public CharSequence title;
   public final Window window;
   public CharSequence message;
   public View customView;
   public int selectedIndex = -1;
   public final int buttonPanelLayout;
   public int checkedItem;
   public Button negativeButton;
   public CharSequence negativeText;
   public Message negativeMessage;
   public Drawable negativeIcon;
   public Button neutralButton;
   public CharSequence neutralText;
   public Message neutralMessage;
   public Drawable neutralIcon;
   public View customPanel;
   public AlertController$RecycleListView listView;
   public final int multiChoiceLayout;
   public final int singleChoiceLayout;
   public final boolean showTitle;
   public Button positiveButton;
   public CharSequence positiveText;
   public Message positiveMessage;
   public Drawable positiveIcon;
   public TextView messageView;
   public final int topPadding;
   public TextView titleView;
   public final ClickListener buttonHandler = new ClickListener(1, this);

   public AlertDialogController(Context context, BaseDialog dialog, Window window) {
      this.context = context;
      this.dialog = dialog;
      this.window = window;
      this.dialogHandler = new DispatchHandler(dialog);
      // Values come from the Styleables.alertDialog array, with defaults from the theme's
      // alertDialogStyle; each index below is a position in that array, and 0 means the resource
      // is absent.
      TypedArray array = context.obtainStyledAttributes(null, Styleables.alertDialog, R.attr.alertDialogStyle, 0);
      this.alertDialogLayout = array.getResourceId(0, 0);
      array.getResourceId(2, 0);
      this.buttonPanelLayout = array.getResourceId(4, 0);
      this.listLayout = array.getResourceId(5, 0);
      this.multiChoiceLayout = array.getResourceId(7, 0);
      this.singleChoiceLayout = array.getResourceId(3, 0);
      // Defaults to true when the theme does not set it.
      this.showTitle = array.getBoolean(6, true);
      this.topPadding = array.getDimensionPixelSize(1, 0);
      // The TypedArray must not be used after recycle, so every value is read first.
      array.recycle();
      // Feature 1 is Window.FEATURE_NO_TITLE, requested through the AppCompat delegate.
      dialog.getDelegate().requestWindowFeature(1);
   }

   /**
    * Depth-first search that visits children from last to first and stops at the first view
    * reporting onCheckIsTextEditor, such as an EditText nested inside layouts.
    */
   public static boolean containsEditText(View view) {
      if (view.onCheckIsTextEditor()) {
         return true;
      }
      if (!(view instanceof ViewGroup)) {
         return false;
      }
      ViewGroup group = (ViewGroup) view;
      int childCount = group.getChildCount();
      while (childCount > 0) {
         --childCount;
         if (containsEditText(group.getChildAt(childCount))) {
            return true;
         }
      }
      return false;
   }

   public static void updateScrollIndicators(View view, View topIndicator, View bottomIndicator) {
      // 0 is View.VISIBLE and 4 is View.INVISIBLE, so a hidden indicator keeps its layout space.
      // The top indicator shows only while the view can scroll up (-1), the bottom one only while
      // it can scroll down (1).
      int hidden = 4;
      if (topIndicator != null) {
         topIndicator.setVisibility(view.canScrollVertically(-1) ? 0 : 4);
      }

      if (bottomIndicator != null) {
         bottomIndicator.setVisibility(view.canScrollVertically(1) ? 0 : hidden);
      }

   }

   /**
    * Returns the preferred view, inflated if it is a ViewStub, and detaches the fallback from its
    * parent. With no preferred view, the fallback is inflated or returned instead. If both are
    * null the result is null; a result that is not a ViewGroup fails the cast.
    */
   public static ViewGroup resolveContainer(View preferred, View fallback) {
      if (preferred == null) {
         View container = fallback;
         if (fallback instanceof ViewStub) {
            container = ((ViewStub) fallback).inflate();
         }

         return (ViewGroup) container;
      } else {
         if (fallback != null) {
            ViewParent parent = fallback.getParent();
            if (parent instanceof ViewGroup) {
               ((ViewGroup) parent).removeView(fallback);
            }
         }

         View container = preferred;
         if (preferred instanceof ViewStub) {
            container = ((ViewStub) preferred).inflate();
         }

         return (ViewGroup) container;
      }
   }

   /**
    * which takes the DialogInterface button ids: -1 positive, -2 negative, -3 neutral; any other
    * value throws. Setting a button clears its icon.
    */
   public final void setButton(int which, CharSequence charSequence, DialogInterface.OnClickListener clickListener) {
      Message buttonMessage;
      if (clickListener != null) {
         // The Message carries what = which and obj = listener, which is the shape DispatchHandler
         // kind 0 expects; a null listener stores a null Message, and that button gets no
         // callback.
         buttonMessage = this.dialogHandler.obtainMessage(which, clickListener);
      } else {
         buttonMessage = null;
      }

      if (which != -3) {
         if (which != -2) {
            if (which != -1) {
               throw new IllegalArgumentException("Button does not exist");
            }

            this.positiveText = charSequence;
            this.positiveMessage = buttonMessage;
            this.positiveIcon = null;
         } else {
            this.negativeText = charSequence;
            this.negativeMessage = buttonMessage;
            this.negativeIcon = null;
         }
      } else {
         this.neutralText = charSequence;
         this.neutralMessage = buttonMessage;
         this.neutralIcon = null;
      }

   }
}
