/*
 * Holds the row's text view, found once by id, so each bind can set the text without searching the
 * layout.
 */
package app.ui.lists;

import android.view.View;
import android.widget.TextView;

import co.zalsavik.coreirc.R;

import androidx.recyclerview.widget.RecyclerView;

public final class AutocompleteViewHolder extends RecyclerView.ViewHolder {

    public final TextView textView;

    public AutocompleteViewHolder(View view) {
        super(view);
        this.textView = view.findViewById(R.id.autocomplete_text);
    }
}
