/*
 * Gson type token that lets the editor read stored rule sets as Map<Long, RuleSetData>.
 */
package co.zalsavik.coreirc.editors;

import app.irc.RuleSetData;

import java.util.Map;

import com.google.gson.reflect.TypeToken;

class RuleSetMapLoadType extends TypeToken<Map<Long, RuleSetData>> {
  public RuleSetMapLoadType() {}
};
