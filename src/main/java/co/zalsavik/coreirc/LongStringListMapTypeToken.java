package co.zalsavik.coreirc;

import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

/**
 * Subclass so the full generic Map<Long, List<String>> type survives erasure.
 */
class LongStringListMapTypeToken extends TypeToken<Map<Long, List<String>>> {

    /**
     * Gson recovers the nested generic type from this subclass at runtime.
     */
    public LongStringListMapTypeToken() {}
}
