package co.zalsavik.coreirc;

import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

/**
 * Same captured type as the other Long-to-string-list tokens, kept as a separate class.
 */
class LongStringListMapTypeTokenTwo extends TypeToken<Map<Long, List<String>>> {

    public LongStringListMapTypeTokenTwo() {}
}
