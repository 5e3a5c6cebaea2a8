/*
 * Edits one notification rule set for a network. onCreate reads networkId and ruleSetId from the
 * intent and loads that network's rule sets from shared preferences as JSON into
 * ruleSetsByNetwork. It then fills the event checkboxes, the match-type dropdown and the rule list
 * from the chosen set, or seeds a new set. saveRuleSet runs on up navigation and from
 * onRulesChanged: it rebuilds the set from the current UI, gives a new set an id once, and writes
 * the network's whole map back under the key that onCreate read.
 */
package co.zalsavik.coreirc.editors;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import listeners.ItemClickDispatcher;
import app.ui.lists.RuleAdapter;
import app.ui.lists.RuleListener;

import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;

import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;

import base.ActionClickListener;

import toggles.OnCheckedChangeDispatcher;

import app.irc.Rule;
import app.irc.RuleSetData;

import i2.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.reflect.TypeToken;

public class RuleSetEditorActivity extends AppCompatActivity implements RuleListener {
  public RuleAdapter ruleAdapter;
  public RecyclerView ruleListView;
  public MaterialButton addRuleButton;
  public AppCompatCheckBox joinCheckBox;
  public AppCompatCheckBox noticeCheckBox;
  public AppCompatCheckBox privmsgCheckBox;
  public AutoCompleteTextView matchTypeView;
  /**
   * String array from R.array.rule_match_type; index 0 is the default match type, and index 1 is
   * the one that stands for "$or" when loading and saving.
   */
  public List matchTypes;

  public long networkId;
  public long ruleSetId;
  public RuleSetData ruleSet;
  public boolean rulesLoaded;

  /**
   * Maps a networkId to that network's Map<Long, RuleSetData>, keyed by rule set id; onCreate puts
   * only the current network's entry.
   */
  public final HashMap ruleSetsByNetwork = new HashMap();

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    MainActivity.applyTheme(this);
    setContentView(R.layout.activity_rule_set_editor);

    final Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    View appBar = findViewById(R.id.app_bar_layout);
    appBar.setPadding(0, MainActivity.getStatusBarHeight(this), 0, 0);

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      networkId = extras.getLong("networkId", -1);
      ruleSetId = extras.getLong("ruleSetId", -1);
    }
    // -1 is the default when an extra is absent; without a network there is no preference key to
    // read or write, so the activity closes.
    if (networkId == -1) {
      Toast.makeText(this, R.string.invalid_state_rule_set, Toast.LENGTH_LONG).show();
      finish();
      return;
    }

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle(R.string.notification_rule_set);
    }

    matchTypes = Arrays.asList(getResources().getStringArray(R.array.rule_match_type));
    joinCheckBox = findViewById(R.id.check_box_rule_set_join);
    noticeCheckBox = findViewById(R.id.check_box_rule_set_notice);
    privmsgCheckBox = findViewById(R.id.check_box_rule_set_privmsg);
    matchTypeView = findViewById(R.id.autocomplete_rule_set_match_type);
    matchTypeView.setAdapter(new ArrayAdapter<>(
      this,
      android.R.layout.simple_list_item_1,
      getResources().getStringArray(R.array.rule_match_type))
    );
    addRuleButton = findViewById(R.id.button_add_rule);
    ruleListView = findViewById(R.id.recycler_view_edit_rule_list);
    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayout.VERTICAL, false);
    ruleListView.setLayoutManager(layoutManager);
    ruleAdapter = new RuleAdapter(this, new ArrayList());
    ruleListView.setAdapter(ruleAdapter);
    addRuleButton.setOnClickListener(new ActionClickListener(5, this));
    ruleAdapter.listener = this;

    OnCheckedChangeDispatcher listener = new OnCheckedChangeDispatcher(4, this);
    joinCheckBox.setOnCheckedChangeListener(listener);
    noticeCheckBox.setOnCheckedChangeListener(listener);
    privmsgCheckBox.setOnCheckedChangeListener(listener);
    matchTypeView.setOnItemClickListener(new ItemClickDispatcher(this, 3));

    // The key is per network, e.g. networkId 7 gives
    // "co.zalsavik.coreirc.preference.NotificationRuleSets.7". saveRuleSet builds the same string,
    // so the two formats must stay identical.
    String prefKey = String.format("%s.%d", "co.zalsavik.coreirc.preference.NotificationRuleSets", networkId);
    // saveRuleSet opens this same package-name "_preferences" file.
    SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
    String serialised = prefs.getString(prefKey, null);
    Map ruleSets = new HashMap();
    // A blank or absent string leaves an empty map, so on a fresh network the first saved set gets
    // id 1.
    if (!AppUtils.isStringBlank(serialised)) { // stored rule sets
      Gson mapper = new Gson();
      // The TypeToken subclass makes Gson build Long keys, which the lookup by the long ruleSetId
      // below and the max-id scan in saveRuleSet rely on.
      TypeToken<Map<Long, RuleSetData>> type = new RuleSetMapLoadType();
      ruleSets = mapper.fromJson(serialised, type.getType());
    }
    ruleSetsByNetwork.put(networkId, ruleSets);

    // A ruleSetId of -1 means a new rule set.
    if (ruleSetId > -1) {
      ruleSet = (RuleSetData) ((Map) ruleSetsByNetwork.get(networkId)).get(ruleSetId);
      if (ruleSet != null) {
        ruleAdapter.items.clear();
        ruleAdapter.notifyDataSetChanged();
        // The checkboxes mirror which of JOIN, NOTICE and PRIVMSG appear in the stored event list,
        // ignoring case.
        joinCheckBox.setChecked(AppUtils.listContainsIgnoreCase("JOIN", ruleSet.rules));
        noticeCheckBox.setChecked(AppUtils.listContainsIgnoreCase("NOTICE", ruleSet.rules));
        privmsgCheckBox.setChecked(AppUtils.listContainsIgnoreCase("PRIVMSG", ruleSet.rules));
        // any "$or" token among the stored rules selects the second match type
        String matchType = (String) matchTypes.get(0);
        if (ruleSet.entries != null) {
          Iterator tokens = ruleSet.entries.iterator();
          while (tokens.hasNext()) {
            if ("$or".equalsIgnoreCase((String) tokens.next())) {
              matchType = (String) matchTypes.get(1);
              break;
            }
          }
        }
        matchTypeView.setText(matchType, false);
        // Entries hold rule strings and match tokens in the form saveRuleSet writes; each is
        // parsed, only those whose parsed rule member is blank are listed, and duplicates by
        // equals are skipped.
        Iterator iter = ruleSet.entries.iterator();
        while (iter.hasNext()) {
          String rule = (String) iter.next();
          if (AppUtils.isStringBlank(Rule.parse(rule).rule)) {
            Rule parsed = Rule.parse(rule);
            ArrayList items = ruleAdapter.items;
            if (!items.contains(parsed)) {
              items.add(parsed);
              ruleAdapter.notifyDataSetChanged();
            }
          }
        }
      }
      // An id not found in the stored map cannot be edited, so the activity shows an error and
      // closes.
      if (ruleSet != null) {
        rulesLoaded = true;
      } else {
        Toast.makeText(this,
          R.string.could_not_load_rule_set,
          Toast.LENGTH_LONG
        ).show();
        finish();
      }
    } else {
      // A new set starts with one row, channel $contains, with no value; saveRuleSet drops it
      // until a value is filled in.
      rulesLoaded = true;
      if (ruleAdapter != null) {
        Rule rule = new Rule();
        rule.field = "channel";
        rule.operator = "$contains";
        ruleAdapter.items.add(rule);
        ruleAdapter.notifyDataSetChanged();
      }
      if (privmsgCheckBox != null) {
        privmsgCheckBox.setChecked(true);
      }
    }
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Saving before navigating up keeps the edits.
        saveRuleSet();
        NavUtils.navigateUpFromSameTask(this);
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  public final void onRulesChanged() {
    saveRuleSet();
  }

  public final void saveRuleSet() {
    // ruleSet is null only for a new set; giving it an id here makes later saves replace the same
    // entry instead of adding another.
    if (ruleSet == null) {
      ruleSet = new RuleSetData();
      if (!ruleSetsByNetwork.containsKey(networkId)) {
        MainActivity.loadNotificationRules(this, networkId, ruleSetsByNetwork);
      }
      // new rule sets get the next id after the highest one stored for this network
      long maxId = 0L;
      for (Long id : (Set<Long>) ((Map) ruleSetsByNetwork.get(networkId)).keySet()) {
        maxId = Math.max(maxId, id);
      }
      ruleSet.id = maxId + 1L;
    }

    final ArrayList flags = new ArrayList();
    if (joinCheckBox.isChecked()) flags.add("JOIN");
    if (noticeCheckBox.isChecked()) flags.add("NOTICE");
    if (privmsgCheckBox.isChecked()) flags.add("PRIVMSG");
    ruleSet.rules = flags;
    // ruleSet.rules is already updated, so with no event checked the in-memory set changes but
    // nothing is written.
    if (flags.size() == 0)  return;

    // only rules with a field, operator and value are saved
    final ArrayList rules = new ArrayList();
    // Rows missing a field, operator or value are left out.
    for (Rule rule : (ArrayList<Rule>) ruleAdapter.items) {
      if (!AppUtils.isStringBlank(rule.field) && !AppUtils.isStringBlank(rule.operator) && !AppUtils.isStringBlank(rule.value)) {
        rules.add(rule);
      }
    }
    if (rules.size() == 0) return;
    // The dropdown text is compared, ignoring case, with the second match type; anything else,
    // including empty text, yields "$and".
    final String matchType = matchTypeView.getText().toString().equalsIgnoreCase(((String) matchTypes.get(1)).toLowerCase()) ? "$or" : "$and";
    // Example: rules A, B and C with "$or" give [A, "$or", B, "$or", C]; a single rule gives [A].
    ArrayList stringRules = new ArrayList();
    stringRules.add(((Rule)rules.get(0)).toString());
    if (rules.size() > 1) {
      for (int i = 1; i < rules.size(); i++) {
        stringRules.add(matchType);
        stringRules.add(((Rule)rules.get(i)).toString());
      }
    }
    ruleSet.entries = stringRules;
    ((Map) ruleSetsByNetwork.get(networkId)).put(ruleSet.id, ruleSet);

    Gson mapper = new Gson();
    TypeToken<Map<Long, RuleSetData>> type = new RuleSetMapSaveType();
    SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
    // Serialises the whole map for this network, not just this set, under the key onCreate reads;
    // apply commits the edit without waiting for it to reach disk.
    prefs.edit().putString(String.format("%s.%d", "co.zalsavik.coreirc.preference.NotificationRuleSets", networkId), mapper.toJson(ruleSetsByNetwork.get(networkId), type.getType())).apply();
  }
}
