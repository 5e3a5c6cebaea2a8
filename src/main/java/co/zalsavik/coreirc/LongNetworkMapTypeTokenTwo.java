package co.zalsavik.coreirc;

import app.irc.RuleSetData;

import java.util.Map;

import com.google.gson.reflect.TypeToken;

/**
 * Separate subclass capturing the same Map<Long, RuleSetData> type.
 */
class LongNetworkMapTypeTokenTwo extends TypeToken<Map<Long, RuleSetData>> {

    public LongNetworkMapTypeTokenTwo() {}
}
