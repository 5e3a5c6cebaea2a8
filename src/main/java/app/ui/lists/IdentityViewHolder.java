/*
 * Caches the three text views of one identity list row, each looked up once by resource id when
 * the holder is built, so binding only fills in name, nicknames and auto-ident text.
 */
package app.ui.lists;

import android.view.View;
import android.widget.TextView;

import co.zalsavik.coreirc.R;

import androidx.recyclerview.widget.RecyclerView;

public final class IdentityViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameView;
    public final TextView nicknamesView;
    public final TextView autoIdentView;

    public IdentityViewHolder(final View v) {
        super(v);
        this.nameView = v.findViewById(R.id.identity_list_item_name);
        this.nicknamesView = v.findViewById(R.id.identity_list_item_nicknames);
        this.autoIdentView = v.findViewById(R.id.identity_list_item_autoident);
    }
}
