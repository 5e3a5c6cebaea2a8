/*
 * Gives Gson the full generic type needed to parse the now-playing map.
 */
package co.zalsavik.coreirc.service;

import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

class NowPlayingChannelsType extends TypeToken<Map<Long, List<String>>>
{
}
