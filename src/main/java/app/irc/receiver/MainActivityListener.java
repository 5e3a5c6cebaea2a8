/*
 * Connects list selection events and window insets to MainActivity. Starting a selection opens a
 * support action mode with the activity as callback and remembers the MessageAdapter involved;
 * changes retitle the mode stored in activity.chatActionMode with the selected count, and ending a
 * selection finishes it. Insets are split so the given view gets a zero top inset while the drawer
 * layout gets the full set.
 */
package app.irc.receiver;

import android.view.View;

import app.irc.handler.SelectionListener;
import app.ui.lists.MessageAdapter;
import app.ui.lists.SelectableList;

import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;

import androidx.appcompat.view.ActionMode;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;

public final class MainActivityListener implements SelectionListener, OnApplyWindowInsetsListener {
    public final MainActivity activity;

    public MainActivityListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectionStarted(SelectableList item) {
        MainActivity activity = this.activity;
        activity.startSupportActionMode(activity);
        // Lists that are not a MessageAdapter leave actionModeChat null, so onSelectionChanged
        // then only invalidates without retitling.
        activity.actionModeChat = item instanceof MessageAdapter ? (MessageAdapter) item : null;
    }

    @Override
    public void onSelectionEnded() {
        ActionMode controller = activity.chatActionMode;
        if (controller != null) {
            controller.finish();
        }
    }

    @Override
    public void onSelectionChanged() {
        ActionMode controller = activity.chatActionMode;
        if (controller != null) {
            MessageAdapter messageAdapter = activity.actionModeChat;
            if (messageAdapter != null) {
                ArrayList selected = messageAdapter.selectedMessages;
                // Three selected messages give the title "3"; a null list gives "0".
                controller.setTitle(String.valueOf(selected != null ? selected.size() : 0));
            }
            // invalidate makes the activity's action mode callback prepare its menu again for the
            // new selection.
            activity.chatActionMode.invalidate();
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        MainActivity activity = this.activity;
        // The view receives left, right and bottom unchanged and a top of 0.
        ViewCompat.onApplyWindowInsets(view, insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(), 0, insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom()));
        int systemTop = insets.getSystemWindowInsetTop();
        // The drawer layout receives all four system insets, and its result becomes this
        // listener's return value.
        return ViewCompat.onApplyWindowInsets(activity.findViewById(R.id.drawer_layout), insets.replaceSystemWindowInsets(insets.getSystemWindowInsetLeft(), systemTop, insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom()));
    }
}
