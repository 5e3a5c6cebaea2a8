/*
 * Captures the generic type Map<Long, AutoCommand> for Gson, which erasure would otherwise lose.
 */
package co.zalsavik.coreirc;

import app.irc.AutoCommand;

import java.util.Map;

import com.google.gson.reflect.TypeToken;

class LongAutoCommandMapTypeToken extends TypeToken<Map<Long, AutoCommand>> {

    public LongAutoCommandMapTypeToken() {}
}
