package app.ui.lists;

import android.view.View;
import android.widget.TextView;

import co.zalsavik.coreirc.R;

import i1.j1_2;

/**
 * Holds the single text view of one autocomplete suggestion row.
 */
public final class AutocompleteViewHolder extends j1_2 {

    public final TextView textView;

    public AutocompleteViewHolder(View view) {
        super(view);
        this.textView = view.findViewById(R.id.autocomplete_text);
    }
}
