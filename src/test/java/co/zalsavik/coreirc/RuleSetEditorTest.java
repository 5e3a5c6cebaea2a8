package co.zalsavik.coreirc;

import static co.zalsavik.coreirc.AppHost.content;
import static co.zalsavik.coreirc.AppHost.menu;
import static co.zalsavik.coreirc.AppHost.prefs;
import static co.zalsavik.coreirc.NetworkEditorTest.menuUp;
import static co.zalsavik.coreirc.NetworkEditorTest.row;
import static co.zalsavik.coreirc.NetworkEditorTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.RuleSetsFragment;

import co.zalsavik.coreirc.editors.RuleSetEditorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The notification rule sets of a network: listed, edited, saved and deleted as a user does. */
@RunWith(RobolectricTestRunner.class)
public class RuleSetEditorTest {
    @Rule public final AppHost host = new AppHost();

    static String stored(long networkId) {
        return prefs().getString("co.zalsavik.coreirc.preference.NotificationRuleSets." + networkId, null);
    }

    @Test
    public void ruleSetsAreListedEditedAndSaved() {
        AppHost.addLocalNetwork();
        MainActivity main = host.start();
        menu(main, R.id.action_notifications);
        host.settle();
        assertTrue(content(main) instanceof RuleSetsFragment);
        RecyclerView list = main.findViewById(R.id.recycler_view_rule_set_list);

        main.findViewById(R.id.fab_new_rule_set).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        RuleSetEditorActivity editor = Robolectric.buildActivity(RuleSetEditorActivity.class, intent).setup().get();
        host.settle();
        assertTrue(editor.privmsgCheckBox.isChecked());
        RecyclerView rules = editor.ruleListView;

        // Refused: no event type, then no complete rule.
        editor.privmsgCheckBox.setChecked(false);
        ((EditText) row(rules, 0).findViewById(R.id.input_text_rule_value)).setText("#test");
        assertNull(stored(100));
        ((EditText) row(rules, 0).findViewById(R.id.input_text_rule_value)).setText("");
        editor.joinCheckBox.setChecked(true);
        editor.noticeCheckBox.setChecked(true);
        assertNull(stored(100));

        ((EditText) row(rules, 0).findViewById(R.id.input_text_rule_value)).setText("#test");
        editor.addRuleButton.performClick();
        View second = row(rules, 1);
        host.pick(second.findViewById(R.id.autocomplete_rule_field), 2);
        host.pick(second.findViewById(R.id.autocomplete_rule_operator), 1);
        ((EditText) second.findViewById(R.id.input_text_rule_value)).setText("bob");
        host.pick(editor.matchTypeView, 1);
        menuUp(editor);
        host.settle();
        assertTrue(stored(100), stored(100).replace("\\u0027", "'").contains("\"entries\":[\"channel $contains '#test'\",\"$or\",\"sender $equals 'bob'\"]"));

        // Back on the list the set is shown; opened again, the editor shows what was saved.
        host.controller.pause().resume();
        host.settle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(rowText(list, 0), rowText(list, 0).contains("sender equals 'bob'"));
        row(list, 0).performClick();
        intent = shadowOf(main).getNextStartedActivity();
        editor = Robolectric.buildActivity(RuleSetEditorActivity.class, intent).setup().get();
        host.settle();
        assertTrue(editor.joinCheckBox.isChecked() && editor.noticeCheckBox.isChecked());
        assertFalse(editor.privmsgCheckBox.isChecked());
        assertEquals("Any rule", editor.matchTypeView.getText().toString());
        assertEquals(2, rules.getAdapter().getItemCount());
        assertEquals("Sender Equals bob", rowText(editor.ruleListView, 1));

        // Deleted from the list after the question.
        RuleSetsFragment fragment = (RuleSetsFragment) content(main);
        row(list, 0).performLongClick();
        host.settle();
        fragment.onActionItemClicked(fragment.actionMode, fragment.actionMode.getMenu().findItem(R.id.action_delete));
        host.yes();
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(stored(100).contains("bob"));
    }
}
