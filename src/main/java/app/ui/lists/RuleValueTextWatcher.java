/*
 * Copies a rule row's value text into the rule at position on every change, then notifies the
 * RuleSetEditorActivity held as the adapter's listener once its rules are loaded.
 */
package app.ui.lists;

import android.text.Editable;
import android.text.TextWatcher;

import co.zalsavik.coreirc.editors.RuleSetEditorActivity;

import i2.AppUtils;

public final class RuleValueTextWatcher implements TextWatcher {
    public final RuleAdapter adapter;
    public int position;

    public RuleValueTextWatcher(RuleAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void afterTextChanged(final Editable s) {
        // Do nothing
    }

    @Override
    public final void beforeTextChanged(final CharSequence s, int start, int count, int after) {
        // Do nothing
    }

    @Override
    public final void onTextChanged(final CharSequence s, int start, int before, int count) {
        // Fires for programmatic changes too, so RuleAdapter's setText during binding writes the
        // bound value back into the same rule and may notify the editor.
        this.adapter.items.get(this.position).value =
                AppUtils.getTextOrDefault(s, null, true);
        if (this.adapter.listener != null) {
            RuleSetEditorActivity activity = (RuleSetEditorActivity) this.adapter.listener;
            if (activity.rulesLoaded) {
                activity.onRulesChanged();
            }
        }
    }
}
