/*
 * Routes a switch or checkbox change to an editor by kind. Kind 3 refreshes the identity editor's
 * auth fields and saves it, and any other kind treats the target as a rule-set editor. The new
 * checked state itself is never read.
 */
package toggles;

import android.widget.CompoundButton;

import co.zalsavik.coreirc.editors.IdentityEditorActivity;
import co.zalsavik.coreirc.editors.RuleSetEditorActivity;

/**
 * Kind 3: the identity editor's auto-identify switch; kind 4: the rule-set editor's event type
 * boxes. Each change saves the editor.
 */
public final class OnCheckedChangeDispatcher implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public OnCheckedChangeDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Kind 3 needs an IdentityEditorActivity target and other kinds a RuleSetEditorActivity; a
        // mismatch throws ClassCastException.
        if (this.kind == 3) {
            IdentityEditorActivity editor = (IdentityEditorActivity) this.target;
            editor.updateAuthFieldVisibility();
            editor.saveIdentity(false, false);
        } else {
            RuleSetEditorActivity editor = (RuleSetEditorActivity) this.target;
            // Changes that arrive before rulesLoaded is set are ignored.
            if (editor.rulesLoaded) {
                editor.onRulesChanged();
            }
        }
    }
}
