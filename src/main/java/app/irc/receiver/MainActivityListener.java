package app.irc.receiver;

import android.view.View;

import app.irc.handler.IrcEventListener;
import app.ui.lists.ChatView;
import app.ui.lists.ListItem;

import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;

import i.c_2;

import i0.a1_2;
import i0.i2_2;
import i0.u_2;

import java.util.ArrayList;

/**
 * Forwards chat events to MainActivity and applies window insets.
 */
public final class MainActivityListener implements IrcEventListener, u_2 {
    public final MainActivity activity;

    public MainActivityListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(ListItem item) {
        MainActivity activity = this.activity;
        activity.u(activity);
        activity.actionModeChat = item instanceof ChatView ? (ChatView) item : null;
    }

    @Override
    public void onConnected() {
        c_2 controller = activity.chatActionMode;
        if (controller != null) {
            controller.a();
        }
    }

    @Override
    public void onDisconnected() {
        c_2 controller = activity.chatActionMode;
        if (controller != null) {
            ChatView chatView = activity.actionModeChat;
            if (chatView != null) {
                ArrayList selected = chatView.selectedItems;
                // The title shows the count of selected items, or 0 when there is no selection
                // list.
                controller.o(String.valueOf(selected != null ? selected.size() : 0));
            }
            activity.chatActionMode.i();
        }
    }

    @Override
    public i2_2 k(View view, i2_2 insets) {
        MainActivity activity = this.activity;
        // The view gets the side and bottom insets but no top inset. The top system inset goes to
        // the drawer layout.
        a1_2.p(view, insets.f(insets.b(), 0, insets.c(), insets.a()));
        int systemTop = insets.d();
        return a1_2.p(activity.findViewById(R.id.drawer_layout), insets.f(insets.b(), systemTop, insets.c(), insets.a()));
    }
}
