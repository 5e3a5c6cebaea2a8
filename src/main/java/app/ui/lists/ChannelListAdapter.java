package app.ui.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.irc.User;
import app.irc.handler.SelectionListener;
import app.ui.listeners.ClickDispatcher;

import co.zalsavik.coreirc.R;


import i2.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Shows users from all, narrowed by query and ordered by comparator, with selection tracked by
 * nickname.
 */
public final class ChannelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ListItem {
    public final ArrayList<User> all;
    public final ArrayList<String> selected;
    public String query;
    public ChannelListCallback callback;
    public Comparator comparator;
    public ArrayList<User> filtered;

    public boolean selectionMode;
    public SelectionListener selectionListener;
    public final long key;

    public ChannelListAdapter(long key) {
        this(key, new ArrayList<User>());
    }

    public ChannelListAdapter(long key, ArrayList users) {
        this.key = key;
        this.all = new ArrayList(users);
        this.selected = new ArrayList<>();
        // Builds filtered at once so a() and binding never see it null after construction.
        this.applyFilter();
    }

    /**
     * A blank query shows everyone; otherwise matching is case-insensitive against nickname or
     * hostmask, so "bo" matches "Bob".
     */
    public final void applyFilter() {
        if (!AppUtils.isStringBlank(this.query)) {
            this.filtered = new ArrayList<>();

            String query = this.query.toLowerCase();
            Iterator it = all.iterator();

            while (it.hasNext()) {
                User user = (User) it.next();

                // A user with a null nickname or hostmask throws here while a query is set.
                if (!user.nickname.toLowerCase().contains(query)) {
                    if (user.hostmask.toLowerCase().contains(query)) {
                        this.filtered.add(user);
                    }
                } else {
                    this.filtered.add(user);
                }
            }

            Comparator comparator = this.comparator;
            if (comparator != null) {
                Collections.sort(this.filtered, comparator);
            }
        } else {
            // A copy, so sorting filtered does not reorder all.
            this.filtered = new ArrayList(all);
            if (comparator != null) {
                Collections.sort(this.filtered, comparator);
            }
        }

    }

    @Override
    public final int getItemCount() {
        return this.filtered != null ? this.filtered.size() : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChannelViewHolder vh = (ChannelViewHolder) holder;
        User user = this.filtered.get(position);

        vh.nameView.setText(user.nickname);

        String members = String.valueOf(user.accessLevel);
        vh.memberCountView.setText(members);

        // The realName field is shown in the modes view and hidden when blank.
        vh.modesView.setVisibility(AppUtils.isStringBlank(user.realName) ? View.GONE : View.VISIBLE);
        vh.modesView.setText(user.realName);

        String desc = AppUtils.isStringBlank(user.hostmask) ? null : user.hostmask;
        vh.descriptionView.setText(desc);

        if (desc != null) {
            vh.descriptionView.setVisibility(View.VISIBLE);
        } else {
            vh.descriptionView.setVisibility(View.GONE);
        }

        String account = user.nickname;
        // Selection is keyed by nickname, so two users sharing one nickname select together.
        boolean selected = this.selected.contains(account);

        View view = vh.itemView;
        view.setSelected(selected);

        view.setOnClickListener(new ClickDispatcher(this, 4, user));
        view.setOnLongClickListener(new LongClickListener(this, user, 0));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_list_channel, parent, false);
        return new ChannelViewHolder(view);
    }

    /**
     * Toggles the nickname, always notifies onSelectionChanged, and leaves selection mode with
     * onSelectionEnded once nothing is selected.
     */
    public static void toggleSelection(ChannelListAdapter adapter, String nickname) {
        ArrayList selected = adapter.selected;

        if (selected.contains(nickname)) {
            selected.remove(nickname);
        } else {
            selected.add(nickname);
        }

        SelectionListener listener = adapter.selectionListener;
        if (listener != null) {
            listener.onSelectionChanged();
        }

        if (selected.size() == 0) {
            adapter.selectionMode = false;

            listener = adapter.selectionListener;
            if (listener != null) {
                listener.onSelectionEnded();
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Matching uses User.equals; a match keeps its nickname and gets accessLevel, realName and
     * hostmask from newUser.
     */
    public static boolean addOrUpdate(User newUser, ArrayList<User> visibleUsers) {
        boolean updatedOrAdded = true;

        if (!visibleUsers.contains(newUser)) {
            visibleUsers.add(newUser);
        } else {
            int index = visibleUsers.indexOf(newUser);
            // Guards against contains and indexOf disagreeing; then the update is skipped and
            // false is returned.
            if (index > -1) {
                User user = newUser;

                visibleUsers.get(index).accessLevel = user.accessLevel;
                visibleUsers.get(index).realName = user.realName;
                visibleUsers.get(index).hostmask = user.hostmask;
            } else {
                updatedOrAdded = false;
            }
        }

        return updatedOrAdded;
    }

}
