/*
 * Lists rule sets for one network. Each row shows its rule types joined by AppUtils.joinWithAnd
 * and a space-joined description from describeRules. Selection is tracked by rule-set id in
 * selectedKeys. A long press goes through LongClickListener kind 5, which starts selection mode
 * and calls toggleSelection, and a tap goes to ClickDispatcher with code 9. toggleSelection
 * notifies the listener, leaves selection mode when the last id is removed, and redraws every row
 * so its selected state matches selectedKeys.
 */
package app.ui.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.irc.RuleSetData;
import app.irc.handler.SelectionListener;
import app.ui.listeners.ClickDispatcher;

import co.zalsavik.coreirc.R;


import i2.AppUtils;

import java.util.ArrayList;
import java.util.List;

public final class RuleSetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SelectableList {

    public final ArrayList<RuleSetData> ruleSets;
    public final ArrayList<Long> selectedKeys;

    public final Context context;
    public boolean selectionMode;
    public final long networkId;
    public SelectionListener selectionListener;

    public RuleSetAdapter(long networkId, Context context, List<RuleSetData> ruleSets) {
        this.context = context;
        this.networkId = networkId;
        // Copies the list and turns null into an empty list, so counting and binding never see
        // null.
        this.ruleSets = ruleSets == null ? new ArrayList<>() : new ArrayList<>(ruleSets);
        this.selectedKeys = new ArrayList<>();
    }

    @Override
    public final int getItemCount() {
        return this.ruleSets != null ? this.ruleSets.size() : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RuleSetViewHolder vh = (RuleSetViewHolder) holder;
        RuleSetData ruleSet = this.ruleSets.get(position);

        // set up the view for types
        List typesList = ruleSet.rules == null ? new ArrayList() : ruleSet.rules;

        vh.typesView.setText(AppUtils.joinWithAnd(this.context, typesList));

        // set up the view for description
        // The parts are joined with single spaces, for example ["on","join"] gives "on join".
        String description = AppUtils.joinWithSeparator(" ", ruleSet.describeRules());

        vh.descView.setText(description);

        long id = ruleSet.id;
        View view = vh.itemView;

        // The id is boxed to Long for contains, matching the Long keys stored by toggleSelection.
        boolean selected = this.selectedKeys.contains(id);
        view.setSelected(selected);

        view.setOnClickListener(new ClickDispatcher(this, 9, ruleSet));
        view.setOnLongClickListener(new LongClickListener(this, ruleSet, 5));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_rule_set, parent, false);
        return new RuleSetViewHolder(view);
    }

    /**
     * Adds the id if absent or removes it if present, then always notifies onSelectionChanged.
     */
    public static void toggleSelection(RuleSetAdapter adapter, long ruleSetKey) {
        ArrayList<Long> keys = adapter.selectedKeys;

        if (keys.contains(ruleSetKey)) {
            // Removes by value: the boxed id is matched with equals against the stored Long keys.
            keys.remove(Long.valueOf(ruleSetKey));
        } else {
            keys.add(Long.valueOf(ruleSetKey));
        }

        SelectionListener listener = adapter.selectionListener;
        if (listener != null) {
            listener.onSelectionChanged();
        }

        // Removing the last selection leaves selection mode and reports it with onSelectionEnded.
        if (keys.size() == 0) {
            adapter.selectionMode = false;

            listener = adapter.selectionListener;
            if (listener != null) {
                listener.onSelectionEnded();
            }
        }

        // Redraws all rows so each view's selected flag reflects the new key set.
        adapter.notifyDataSetChanged();
    }
}
