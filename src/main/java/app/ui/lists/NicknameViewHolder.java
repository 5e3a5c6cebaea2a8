/*
 * Caches a nickname row's name text and its move up, move down and delete views, found once by id.
 * NicknameAdapter can then set the text and attach a click listener to each view on every bind.
 */
package app.ui.lists;

import android.view.View;
import android.widget.TextView;

import co.zalsavik.coreirc.R;

import androidx.recyclerview.widget.RecyclerView;

public final class NicknameViewHolder extends RecyclerView.ViewHolder {

    public final TextView nameView;

    public final View deleteView;
    public final View moveUpView;
    public final View moveDownView;

    public NicknameViewHolder(View view) {
        super(view);
        this.nameView = view.findViewById(R.id.nickname_list_item_name);
        this.moveUpView = view.findViewById(R.id.nickname_list_move_up_view);
        this.moveDownView = view.findViewById(R.id.nickname_list_move_down_view);
        this.deleteView = view.findViewById(R.id.nickname_list_delete_view);
    }
}
