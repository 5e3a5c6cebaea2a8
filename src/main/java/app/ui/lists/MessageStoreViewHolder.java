/*
 * Caches the three text views of one message store row once, when the holder is created, so each
 * later bind only sets their text.
 */
package app.ui.lists;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.zalsavik.coreirc.R;

/**
 * Holds the target, network and stored size of one message store row.
 */
public final class MessageStoreViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameView;
    public final TextView networkView;
    public final TextView sizeView;

    public MessageStoreViewHolder(View v) {
        super(v);
        // findViewById returns null when the inflated layout lacks that id.
        this.nameView = v.findViewById(R.id.message_store_list_item_name);
        this.networkView = v.findViewById(R.id.message_store_list_item_network);
        this.sizeView = v.findViewById(R.id.message_store_list_item_size);
    }
}
