/*
 * Runs when the chat pager selects a page: it finishes any chat action mode, hides autocompletion,
 * and fits menu items, the now-playing item, the info layout, the tab badge and the member list to
 * the new page. Position 0 gets no info or close item and a hidden info layout, while other
 * positions show them. A page title that is a channel name becomes infoTarget, and
 * refreshInfoPanel runs last so it sees that target.
 */
package app.ui;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;

import i2.AppUtils;

public final class ChatTabSelectedListener implements ViewPager.OnPageChangeListener {

    public final NetworkChatFragment chatFragment;

    public ChatTabSelectedListener(NetworkChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public void onPageSelected(int position) {
        NetworkChatFragment fragment = this.chatFragment;
        Context context = fragment.getContext();
        MainActivity activity;
        if (context instanceof MainActivity &&
                (activity = (MainActivity) context).chatActionMode != null) {
            // The open chat action mode is finished so it does not stay over the newly selected
            // page.
            activity.chatActionMode.finish();
        }

        NetworkChatFragment.hideAutoComplete(fragment);
        if (fragment.showInfoItem != null) {
            boolean enable = position != 0;
            // Info is offered only on tabs other than 0, and not in landscape.
            if (enable) {
                enable = !fragment.isLandscape();
            }

            fragment.showInfoItem.setVisible(enable);
        }

        if (fragment.closeTabItem != null) {
            // Example: position 0 hides the close item, and position 2 shows it.
            fragment.closeTabItem.setVisible(position != 0);
        }

        fragment.updateNowPlayingVisibility(position);

        View root = fragment.getView();
        if (root != null) {
            View info = root.findViewById(R.id.network_chat_info_layout);
            // This lookup has no null check, so the fragment's layout must contain
            // network_chat_info_layout.
            info.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }

        if (fragment.tabLayout != null) {
            TabLayout.Tab tab = fragment.tabLayout.getTabAt(position);
            if (tab != null) {
                // Visiting a tab clears its badge.
                tab.removeBadge();
            }
        }

        if (fragment.memberList != null) {
            // The member list is detached so the old tab's members are not shown for the new
            // one.
            fragment.memberList.setAdapter(null);
        }

        String chatName = null;
        if (fragment.chatPager.getAdapter() != null) {
            String target = AppUtils.getTextOrDefault(fragment.chatPager.getAdapter().getPageTitle(position), null, true);

            // infoTarget is set only for channel names, so tabs of other kinds leave it null.
            if (AppUtils.isChannelName(target)) {
                chatName = target;
            }

            // Without a pager adapter, infoTarget keeps its earlier value.
            fragment.infoTarget = chatName;
        }

        fragment.refreshInfoPanel();
    }

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
}
