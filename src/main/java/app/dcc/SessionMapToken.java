package app.dcc;

import java.util.Map;

import app.irc.RuleSetData;
import reflect.TypeReference;

/**
 * Type token for Map<Long, RuleSetData>.
 */
class SessionMapToken extends TypeReference<Map<Long, RuleSetData>> {
    /**
     * Subclassing keeps the generic Map type readable at run time.
     */
    public SessionMapToken() {}
}
