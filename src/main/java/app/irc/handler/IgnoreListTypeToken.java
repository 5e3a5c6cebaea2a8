package app.irc.handler;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * Gson type of the IgnoreLists preference: network id to ignored nicks.
 */
class IgnoreListTypeToken extends TypeToken<Map<Long, List<String>>> {
}
