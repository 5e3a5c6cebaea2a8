/*
 * Caches the four text views of a channel row, found once by id when the row is created.
 * ChannelListAdapter can then fill in name, member count, modes and topic on each bind without
 * searching the layout.
 */
package app.ui.lists;

import android.view.View;
import android.widget.TextView;

import co.zalsavik.coreirc.R;

import androidx.recyclerview.widget.RecyclerView;

public final class ChannelViewHolder extends RecyclerView.ViewHolder {
    public final TextView descriptionView;
    public final TextView memberCountView;
    public final TextView modesView;
    public final TextView nameView;

    public ChannelViewHolder(View view) {
        super(view);

        this.nameView = view.findViewById(R.id.text_channel_name);
        this.memberCountView = view.findViewById(R.id.text_member_count);
        this.modesView = view.findViewById(R.id.text_channel_modes);
        this.descriptionView = view.findViewById(R.id.text_channel_description);
    }
}
