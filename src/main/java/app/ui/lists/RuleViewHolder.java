/*
 * Builds one rule row. It finds the field, operator and value inputs and fills the two dropdowns
 * from the same string arrays RuleAdapter matches names against. It then attaches the three
 * listeners RuleAdapter creates for this holder. They stay attached while the holder is recycled,
 * and only their position changes on each bind.
 */
package app.ui.lists;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import co.zalsavik.coreirc.R;

import com.google.android.material.textfield.TextInputEditText;

import androidx.recyclerview.widget.RecyclerView;

public final class RuleViewHolder extends RecyclerView.ViewHolder {
    public final AutoCompleteTextView fieldInput;
    public final AutoCompleteTextView operatorInput;
    public final TextInputEditText valueInput;
    public final RuleFieldClickListener fieldListener;
    public final RuleOperatorClickListener operatorListener;
    public final RuleValueTextWatcher valueWatcher;

    public RuleViewHolder(View view, Context context,
                          RuleFieldClickListener fieldListener, RuleOperatorClickListener operatorListener, RuleValueTextWatcher valueWatcher) {
        super(view);

        this.fieldInput = view.findViewById(R.id.autocomplete_rule_field);
        this.operatorInput = view.findViewById(R.id.autocomplete_rule_operator);
        // The dropdown entries are the display names themselves, so a pick hands the click
        // listener that exact string to lower-case or map.
        this.fieldInput.setAdapter(new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_1,
                context.getResources().getStringArray(R.array.rule_fields)));
        this.operatorInput.setAdapter(new ArrayAdapter<>(context,
                android.R.layout.simple_list_item_1,
                context.getResources().getStringArray(R.array.rule_operators)));
        this.valueInput = view.findViewById(R.id.input_text_rule_value);

        this.fieldListener = fieldListener;
        this.operatorListener = operatorListener;
        this.valueWatcher = valueWatcher;

        // Attaching here rather than on each bind matters because addTextChangedListener adds
        // another watcher instead of replacing one, so rebinding would stack watchers on a
        // recycled row.
        this.fieldInput.setOnItemClickListener(fieldListener);
        this.operatorInput.setOnItemClickListener(operatorListener);
        this.valueInput.addTextChangedListener(valueWatcher);
    }
}
