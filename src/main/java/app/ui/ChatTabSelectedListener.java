package app.ui;

import android.content.Context;
import android.view.View;

import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;

import i2.AppUtils;

/**
 * Updates the chat screen's menus, info panel, list and title when the tab changes; tab 0 is
 * treated as the network tab and hides chat-only controls.
 */
public final class ChatTabSelectedListener implements p1.e_2 {

    public final NetworkFragment chatFragment;

    public ChatTabSelectedListener(NetworkFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public void b(int position) {
        NetworkFragment fragment = this.chatFragment;
        Context context = fragment.q();
        MainActivity activity;
        // A running selection mode in the activity is closed, since its selection belonged to the
        // old tab.
        if (context instanceof MainActivity &&
                (activity = (MainActivity) context).chatActionMode != null) {
            activity.chatActionMode.a();
        }

        NetworkFragment.refreshMenus(fragment);
        if (fragment.chatMenuItem != null) {
            boolean enable = position != 0;
            // Chat is offered only on tabs other than 0 that are not read-only.
            if (enable) {
                enable = !fragment.isReadOnly();
            }

            fragment.chatMenuItem.setVisible(enable);
        }

        if (fragment.infoMenuItem != null) {
            fragment.infoMenuItem.setVisible(position != 0);
        }

        fragment.setTabPosition(position);

        View root = fragment.I;
        if (root != null) {
            View info = root.findViewById(R.id.network_chat_info_layout);
            info.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }

        if (fragment.tabLayout != null) {
            h4.j_2 tabView = fragment.tabLayout.e(position).g;
            if (tabView.f != null) {
                tabView.c();
            }
            // The tab's badge is cleared once the tab is selected.
            tabView.g = null;
        }

        if (fragment.messageList != null) {
            // The message list is detached so the old tab's messages are not shown for the new
            // one.
            fragment.messageList.setAdapter(null);
        }

        String chatName = null;
        if (fragment.viewPager.getAdapter() != null) {
            String target = AppUtils.getTextOrDefault(fragment.viewPager.getAdapter().b(position), null, true);

            // currentChatName is set only for channel names, so tabs of other kinds leave it null.
            if (AppUtils.isChannelName(target)) {
                chatName = target;
            }

            fragment.currentChatName = chatName;
        }

        fragment.refreshTitle();
    }

    @Override
    public void a(int position) { }

    @Override
    public void c(float positionOffset, int positionOffsetPixels) { }
}
