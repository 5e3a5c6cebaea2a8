/*
 * Binds notification rules to editable rows, each with field and operator dropdowns plus a value
 * input. Each row's three listeners write edits straight back into items at the position set
 * during binding. Display names for fields and operators come from the rule_fields and
 * rule_operators string arrays.
 */
package app.ui.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.irc.Rule;

import co.zalsavik.coreirc.R;


import i2.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class RuleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public RuleListener listener;
    public final Context context;
    public final List<String> fieldNames;
    public final List<String> operatorNames;
    public final ArrayList<Rule> items;

    public RuleAdapter(Context context, ArrayList<Rule> rules) {
        this.context = context;
        // A shallow copy: adding or removing rows leaves the caller's list alone, but edits reach
        // the same Rule objects that list holds.
        this.items = new ArrayList<>(rules);
        this.fieldNames = Arrays.asList(context.getResources().getStringArray(R.array.rule_fields));
        this.operatorNames = Arrays.asList(context.getResources().getStringArray(R.array.rule_operators));
    }

    @Override
    public final int getItemCount() {
        return this.items != null ? items.size() : 0;
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        RuleViewHolder vh = (RuleViewHolder)holder;
        Rule rule = this.items.get(position);

        // Holders are recycled, so the listeners' position is reset on every bind. This happens
        // before setText below, so the text watcher it fires writes to this row's rule.
        vh.fieldListener.position = position;
        vh.operatorListener.position = position;
        vh.valueWatcher.position = position;

        String field = rule.field;
        int fieldIndex = AppUtils.indexOfIgnoreCase(
                0,
                field, this.fieldNames);
        if (fieldIndex > -1) {
            vh.fieldInput.setText(this.fieldNames.get(fieldIndex), false);
        }

        // Stored operators carry a leading "$", as in "$contains", which is dropped before the
        // case-insensitive match against the display names. When no name matches, the input keeps
        // its current text.
        String operator = rule.operator.substring(1);
        int operatorIndex = AppUtils.indexOfIgnoreCase(
                0,
                operator, this.operatorNames);
        if (operatorIndex > -1) {
            vh.operatorInput.setText(this.operatorNames.get(operatorIndex), false);
        }

        String value = rule.value;
        vh.valueInput.setText(value);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup recyclerView, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(recyclerView.getContext());
        final View v =
                inflater.inflate(R.layout.list_item_notification_rule, recyclerView, false);

        return new RuleViewHolder(v, this.context,
                new RuleFieldClickListener(this),
                new RuleOperatorClickListener(this, this.context),
                new RuleValueTextWatcher(this));
    }
}
