/*
 * Keeps the two text views of a rule-set row, rule types and description, found once by id for
 * RuleSetAdapter to fill on each bind.
 */
package app.ui.lists;

import android.view.View;
import android.widget.TextView;

import co.zalsavik.coreirc.R;

import androidx.recyclerview.widget.RecyclerView;

public final class RuleSetViewHolder extends RecyclerView.ViewHolder {
    public final TextView descView;
    public final TextView typesView;

    public RuleSetViewHolder(View view) {
        super(view);
        this.typesView = view.findViewById(R.id.text_view_message_types);
        this.descView = view.findViewById(R.id.text_view_desc);
    }
}
