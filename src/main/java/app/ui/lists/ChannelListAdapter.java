package app.ui.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.irc.Channel;
import app.irc.handler.SelectionListener;
import app.ui.listeners.ClickDispatcher;

import co.zalsavik.coreirc.R;


import i2.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Shows channels from all, narrowed by query and ordered by comparator, with selection tracked
 * by name.
 */
public final class ChannelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SelectableList {
    public final ArrayList<Channel> all;
    public final ArrayList<String> selected;
    public String query;
    public ChannelListCallback callback;
    public Comparator comparator;
    public ArrayList<Channel> filtered;

    public boolean selectionMode;
    public SelectionListener selectionListener;
    public final long networkId;

    public ChannelListAdapter(long networkId) {
        this(networkId, new ArrayList<Channel>());
    }

    public ChannelListAdapter(long networkId, ArrayList users) {
        this.networkId = networkId;
        this.all = new ArrayList(users);
        this.selected = new ArrayList<>();
        // Builds filtered at once so counting and binding never see it null after construction.
        this.applyFilter();
    }

    /**
     * A blank query shows all; otherwise matching is case-insensitive against name or
     * topic, so "ja" matches "#Java".
     */
    public final void applyFilter() {
        if (!AppUtils.isStringBlank(this.query)) {
            this.filtered = new ArrayList<>();

            String query = this.query.toLowerCase();
            Iterator it = all.iterator();

            while (it.hasNext()) {
                Channel channel = (Channel) it.next();

                // A channel with a null name or topic throws here while a query is set.
                if (!channel.name.toLowerCase().contains(query)) {
                    if (channel.topic.toLowerCase().contains(query)) {
                        this.filtered.add(channel);
                    }
                } else {
                    this.filtered.add(channel);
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
        Channel channel = this.filtered.get(position);

        vh.nameView.setText(channel.name);

        String members = String.valueOf(channel.userCount);
        vh.memberCountView.setText(members);

        // The modes view is hidden when the modes are blank.
        vh.modesView.setVisibility(AppUtils.isStringBlank(channel.modes) ? View.GONE : View.VISIBLE);
        vh.modesView.setText(channel.modes);

        String desc = AppUtils.isStringBlank(channel.topic) ? null : channel.topic;
        vh.descriptionView.setText(desc);

        if (desc != null) {
            vh.descriptionView.setVisibility(View.VISIBLE);
        } else {
            vh.descriptionView.setVisibility(View.GONE);
        }

        String name = channel.name;
        // Selection is keyed by name, so two channels sharing one name select together.
        boolean selected = this.selected.contains(name);

        View view = vh.itemView;
        view.setSelected(selected);

        view.setOnClickListener(new ClickDispatcher(this, 4, channel));
        view.setOnLongClickListener(new LongClickListener(this, channel, 0));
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
     * Matching uses Channel.equals; a match keeps its name and gets userCount, modes and
     * topic from newChannel.
     */
    public static boolean addOrUpdate(Channel newChannel, ArrayList<Channel> channels) {
        boolean updatedOrAdded = true;

        if (!channels.contains(newChannel)) {
            channels.add(newChannel);
        } else {
            int index = channels.indexOf(newChannel);
            // Guards against contains and indexOf disagreeing; then the update is skipped and
            // false is returned.
            if (index > -1) {
                channels.get(index).userCount = newChannel.userCount;
                channels.get(index).modes = newChannel.modes;
                channels.get(index).topic = newChannel.topic;
            } else {
                updatedOrAdded = false;
            }
        }

        return updatedOrAdded;
    }

}
