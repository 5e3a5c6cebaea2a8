package co.zalsavik.coreirc;

import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

/**
 * Another subclass capturing Map<Long, List<String>> so it stays readable at runtime.
 */
class LongStringListMapTypeTokenThree extends TypeToken<Map<Long, List<String>>> {

    public LongStringListMapTypeTokenThree() {}
}
