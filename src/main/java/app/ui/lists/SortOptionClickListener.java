package app.ui.lists;

import android.view.View;
import android.widget.AdapterView;

import app.irc.User;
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

    public static Comparator<User> comparator(int option) {
        switch (option) {
            case 1:
                return (a, b) -> b.nickname.compareToIgnoreCase(a.nickname);
            case 2:
                return (a, b) -> Integer.compare(b.accessLevel, a.accessLevel);
            case 3:
                return (a, b) -> Integer.compare(a.accessLevel, b.accessLevel);
            default:
                return (a, b) -> a.nickname.compareToIgnoreCase(b.nickname);
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChannelListAdapter adapter = this.fragment.channelAdapter;
        if (adapter != null) {
            adapter.comparator = comparator(position);
            adapter.applyFilter();
            adapter.notifyDataSetChanged();
        }
    }
}
