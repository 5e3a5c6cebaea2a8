package co.zalsavik.coreirc.service;

import java.util.List;
import java.util.Map;

import reflect.GenericType;

/**
 * Carries the full generic type so Gson can rebuild a map of network id to channel names.
 */
class NowPlayingChannelsType extends GenericType<Map<Long, List<String>>>
{
}
