package app.ui.lists;

import android.view.View;
import android.widget.AdapterView;

import app.irc.SortComparator;
import app.ui.ChannelListFragment;

import java.util.Comparator;

/**
 * Sort dropdown of the channel list. Options in the order of R.array.channel_sort_options:
 * 0 name A-Z, 1 name Z-A, 2 most users first, 3 fewest users first.
 */
public final class SortOptionClickListener implements AdapterView.OnItemClickListener {
    public final ChannelListFragment fragment;
    public final int kind;
    public final String[] options;

    public SortOptionClickListener(ChannelListFragment fragment, int kind, String[] options) {
        this.fragment = fragment;
        this.kind = kind;
        this.options = options;
    }

    /** The app's SortComparator for an option: key 1 orders by name, key 0 by user count. */
    public static Comparator comparator(int option) {
        // Option 0 gives ASC by name, 1 DESC by name, 2 DESC by users and 3 ASC by users.
        return new SortComparator(option == 0 || option == 3 ? "ASC" : "DESC", option < 2 ? 1 : 0);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChannelListAdapter adapter = this.fragment.channelAdapter;
        if (adapter != null) {
            // The clicked position picks the comparator, so positions must follow the option
            // order.
            adapter.comparator = comparator(position);
            // The filter runs again so the shown rows take the new order.
            adapter.applyFilter();
            adapter.notifyDataSetChanged();
        }
    }
}
