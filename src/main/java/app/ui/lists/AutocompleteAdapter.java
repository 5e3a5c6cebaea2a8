/*
 * Shows up to eight suggestions from a sorted copy of the given strings, and filter narrows them
 * to items that start with the typed text, ignoring case. Each row shows prefix followed by the
 * item, lowercased when lowerCase is set. A tap hands the raw item to ClickDispatcher with code 3.
 * The constructor and a null filter both show the first eight sorted items. filter does nothing
 * when the new text equals lastFilter, ignoring case.
 */
package app.ui.lists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.listeners.ClickDispatcher;

import co.zalsavik.coreirc.R;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AutocompleteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<String> visibleItems;
    public AutocompleteListener listener;
    public boolean lowerCase;
    public String prefix;

    public ArrayList<String> allItems;
    public String lastFilter;

    public AutocompleteAdapter(List<String> allItems) {
        // Copies the list, so sorting here does not reorder the caller's list.
        this.allItems = new ArrayList(allItems);
        this.prefix = "";

        Collections.sort(this.allItems);
        // Caps the initial view at eight entries; with 3 items, size is 3 and subList stays in
        // range.
        int size = Math.min(this.allItems.size(), 8);
        // Copies the subList so visibleItems is not a view backed by allItems; otherwise the
        // clear() in filter would remove entries from allItems.
        this.visibleItems = new ArrayList(this.allItems.subList(0, size));
    }

    @Override
    public final int getItemCount() {
        return this.visibleItems != null ? this.visibleItems.size() : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AutocompleteViewHolder vh = (AutocompleteViewHolder) holder;
        String item = this.visibleItems.get(position);
        String text = this.lowerCase ? item.toLowerCase() : item;

        vh.textView.setText(String.format("%s%s", this.prefix, text));
        vh.itemView.setOnClickListener(new ClickDispatcher(this, 3, item));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_autocomplete, parent, false);
        return new AutocompleteViewHolder(view);
    }

    public final void filter(String filterText) {
        if (filterText == null) {
            this.lastFilter = null;
            int size = Math.min(this.allItems.size(), 8);
            this.visibleItems = new ArrayList(this.allItems.subList(0, size));
            this.notifyDataSetChanged();
        } else if (!filterText.equalsIgnoreCase(this.lastFilter)) {

            // Stored before matching, so a repeat call with the same text in another case, e.g.
            // "Jo" after "jo", is skipped.
            this.lastFilter = filterText;
            this.visibleItems.clear();

            // Sorting again keeps matches alphabetical even if the public allItems list was
            // changed after construction.
            Collections.sort(this.allItems);

            for (int i = 0; i < this.allItems.size(); i++) {
                String item = this.allItems.get(i);
                // Items shorter than the filter cannot match, so they are skipped without
                // comparing.
                if (filterText.length() <= item.length()) {
                    // Keeps an item that equals the filter or starts with it, ignoring case; for
                    // filter "jo", "John" passes and "Ajo" does not.
                    if (!item.toLowerCase().equalsIgnoreCase(filterText) && !item.toLowerCase().startsWith(filterText.toLowerCase())) {
                        continue;
                    }

                    this.visibleItems.add(item);
                    // Stops at eight matches, the same limit as the unfiltered view.
                    if (this.visibleItems.size() >= 8) {
                        break;
                    }
                }
            }

            this.notifyDataSetChanged();
        }
    }
}
