package listeners;

import android.view.View;
import android.widget.AdapterView;

import co.zalsavik.coreirc.editors.IdentityEditorActivity;
import co.zalsavik.coreirc.editors.NetworkEditorActivity;
import co.zalsavik.coreirc.editors.RuleSetEditorActivity;

/**
 * Drop-down picks of the editors: kind 1 the identity editor's auth type, kind 2 the network
 * editor's identity, kind 3 the rule-set editor's match type. Each pick saves the editor.
 */
public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {
    public final Object target;
    public final int kind;

    public ItemClickDispatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (this.kind) {
            case 1: {
                IdentityEditorActivity editor = (IdentityEditorActivity) this.target;
                // Shows or hides the auth fields for the newly picked type, then saves.
                editor.updateAuthFieldVisibility();
                editor.saveIdentity(false, false);
                break;
            }
            case 2:
                ((NetworkEditorActivity) this.target).saveNetwork(false, false, null);
                break;
            // Any kind other than 1 or 2 is taken as the rule-set editor.
            default: {
                RuleSetEditorActivity editor = (RuleSetEditorActivity) this.target;
                // Picks made before the rules are loaded are not treated as changes.
                if (editor.rulesLoaded) {
                    editor.onRulesChanged();
                }
                break;
            }
        }
    }
}
