package app.dcc;

import java.util.Map;

import app.irc.RuleSetData;
import com.google.gson.reflect.TypeToken;

/**
 * Type token for Map<Long, RuleSetData>.
 */
class RuleSetMapToken extends TypeToken<Map<Long, RuleSetData>> {
    /**
     * Subclassing keeps the generic Map type readable at run time.
     */
    public RuleSetMapToken() {}
}
