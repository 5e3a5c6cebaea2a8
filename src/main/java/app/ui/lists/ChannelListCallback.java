package app.ui.lists;

/**
 * Receives taps on channel list rows (ChannelListFragment).
 */
public interface ChannelListCallback {
}
