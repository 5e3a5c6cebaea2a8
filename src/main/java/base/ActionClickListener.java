/*
 * Ignores kind and always casts target to RuleSetEditorActivity, so any other target throws
 * ClassCastException. It then appends a new rule to the editor's rule adapter.
 */
package base;

import android.view.View;

import app.irc.Rule;

import co.zalsavik.coreirc.editors.RuleSetEditorActivity;

/**
 * Kind 5: the rule-set editor's add button; adds an empty "channel $contains" rule row.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ActionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        RuleSetEditorActivity editor = (RuleSetEditorActivity) this.target;
        Rule rule = new Rule();
        rule.field = "channel";
        rule.operator = "$contains";
        editor.ruleAdapter.items.add(rule);
        // Without this notify call, the appended rule would not appear until the next refresh.
        editor.ruleAdapter.notifyDataSetChanged();
    }
}
