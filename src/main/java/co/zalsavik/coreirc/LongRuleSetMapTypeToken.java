/*
 * Captures the generic type Map<Long, RuleSetData> for Gson, which erasure would otherwise lose.
 */
package co.zalsavik.coreirc;

import app.irc.RuleSetData;

import java.util.Map;

import com.google.gson.reflect.TypeToken;

class LongRuleSetMapTypeToken extends TypeToken<Map<Long, RuleSetData>> {

    public LongRuleSetMapTypeToken() {}
}
