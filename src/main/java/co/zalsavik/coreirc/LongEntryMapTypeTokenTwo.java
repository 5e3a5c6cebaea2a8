package co.zalsavik.coreirc;

import app.irc.AutoCommand;

import java.util.Map;

import com.google.gson.reflect.TypeToken;

/**
 * Separate subclass capturing the same Map<Long, AutoCommand> type.
 */
class LongEntryMapTypeTokenTwo extends TypeToken<Map<Long, AutoCommand>> {

    public LongEntryMapTypeTokenTwo() {}
}
