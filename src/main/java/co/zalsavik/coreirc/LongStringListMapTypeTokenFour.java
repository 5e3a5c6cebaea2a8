package co.zalsavik.coreirc;

import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

/**
 * Captures Map<Long, List<String>> through subclassing, like the other three tokens.
 */
class LongStringListMapTypeTokenFour extends TypeToken<Map<Long, List<String>>> {

    public LongStringListMapTypeTokenFour() {}
}
