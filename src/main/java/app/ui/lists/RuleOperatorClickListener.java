/*
 * Maps the operator picked in a rule row's dropdown to the stored token of the rule at position,
 * which RuleAdapter sets on each bind. It then calls onRulesChanged on the adapter's listener,
 * cast to RuleSetEditorActivity, once its rules are loaded.
 */
package app.ui.lists;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import co.zalsavik.coreirc.R;
import co.zalsavik.coreirc.editors.RuleSetEditorActivity;

public final class RuleOperatorClickListener implements AdapterView.OnItemClickListener {
    public final RuleAdapter adapter;
    public final Context context;
    public int position;

    public RuleOperatorClickListener(RuleAdapter adapter, Context context) {
        this.adapter = adapter;
        this.context = context;
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int index, long id) {
        String text = ((String)parent.getAdapter().getItem(index)).toLowerCase();
        String[] operatorValues = this.context.getResources().getStringArray(R.array.rule_operators);

        // The pick is compared with the first two rule_operators entries: the first stores
        // "$contains" and the second "$equals". Any other entry leaves the operator as it was,
        // though the editor is still notified.
        if (operatorValues[0].equalsIgnoreCase(text)) {
            this.adapter.items.get(this.position).operator = "$contains";
        } else if (operatorValues[1].equalsIgnoreCase(text)) {
            this.adapter.items.get(this.position).operator = "$equals";
        }
        if (this.adapter.listener != null) {
            RuleSetEditorActivity activity = (RuleSetEditorActivity) this.adapter.listener;
            if (activity.rulesLoaded) {
                activity.onRulesChanged();
            }
        }
    }
}
