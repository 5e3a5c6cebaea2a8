package app.ui.lists;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.zalsavik.coreirc.R;

/**
 * Holds the name and the first server of one network row.
 */
public final class NetworkViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameView;
    public final TextView serverView;

    /**
     * Looked up once per holder; a layout without these ids leaves the fields null.
     */
    public NetworkViewHolder(View v) {
        super(v);
        this.nameView = v.findViewById(R.id.network_list_item_name);
        this.serverView = v.findViewById(R.id.network_list_item_server);
    }
}
