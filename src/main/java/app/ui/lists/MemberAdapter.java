/*
 * Lists channel members, sorted once at construction with a SortingComparator, and shows each
 * member's prefix and nick. Each bound row gets a kind-1 LongClickListener that writes the pressed
 * row's position into pendingPosition. onViewRecycled removes that listener, so a recycled row
 * keeps no listener tied to its old holder. The context given here is passed to every
 * MemberViewHolder, which uses it to build its context menu.
 */
package app.ui.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.zalsavik.coreirc.R;


import members.ChannelMember;

import sorting.SortingComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final SortingComparator comparator;
    public final Context context;
    public final List<ChannelMember> members;

    public int pendingPosition;

    public MemberAdapter(Context context, ArrayList<ChannelMember> members) {
        this.context = context;
        // The caller's list is kept, not copied, so the sort below reorders the caller's list as
        // well.
        this.members = members;
        this.comparator = new SortingComparator(5);
        Collections.sort(this.members, this.comparator);
    }

    @Override
    public final int getItemCount() {
        return this.members != null ? this.members.size() : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        MemberViewHolder vh = (MemberViewHolder) holder;

        ChannelMember member = this.members.get(pos);
        vh.prefixView.setText(member.getPrefix());

        String name = member.nick;
        vh.nameView.setText(name);

        vh.itemView.setOnLongClickListener(new LongClickListener(this, vh, 1));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_member, parent, false);

        MemberViewHolder vh = new MemberViewHolder(view);
        // Set before the holder is returned, because its onCreateContextMenu reads context for
        // string resources.
        vh.context = this.context;
        return vh;
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        holder.itemView.setOnLongClickListener(null);
    }
}
