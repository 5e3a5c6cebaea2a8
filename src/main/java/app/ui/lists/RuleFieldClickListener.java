/*
 * Stores the field picked in a rule row's dropdown, lower-cased, in the rule at position, which
 * RuleAdapter sets on each bind. It then calls onRulesChanged on the adapter's listener, cast to
 * RuleSetEditorActivity, once its rules are loaded.
 */
package app.ui.lists;

import android.view.View;
import android.widget.AdapterView;

import co.zalsavik.coreirc.editors.RuleSetEditorActivity;

public final class RuleFieldClickListener implements AdapterView.OnItemClickListener {
    public final RuleAdapter adapter;
    public int position;

    public RuleFieldClickListener(RuleAdapter adapter) {
        this.adapter = adapter;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public final void onItemClick(AdapterView parent, View v, int index, long id) {
        this.adapter.items.get(this.position).field = ((String)parent.getAdapter().getItem(index)).toLowerCase();
        if (this.adapter.listener != null) {
            RuleSetEditorActivity activity = (RuleSetEditorActivity) this.adapter.listener;
            if (activity.rulesLoaded) {
                activity.onRulesChanged();
            }
        }
    }
}
