package co.zalsavik.coreirc.editors;

import app.irc.RuleSetData;

import java.util.Map;

import types.TypeHolder;

/**
 * Carries the Map<Long, RuleSetData> type Gson needs when reading rule sets.
 */
class RuleSetMapLoadType extends TypeHolder<Map<Long, RuleSetData>> {
  public RuleSetMapLoadType() {}
};
