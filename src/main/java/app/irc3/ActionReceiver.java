/*
 * Handles broadcasts in one of two ways, chosen by a kind code fixed at construction: kind 0 calls
 * onConnected on a ProxyConnection, kind 1 runs the now-playing feature for the connection
 * service, and any other kind ignores the broadcast. In kind 1, a music player's metadata
 * broadcast is turned into a NOW_PLAYING broadcast sent through the target context. When a
 * NOW_PLAYING broadcast arrives, its text is formatted and sent as an "ACTION" command to chosen
 * channels of each connected session. The EnableNowPlaying preference gates everything.
 * IntentActions.lastAction holds the last text announced, so a repeat of it is not sent again.
 */
package app.irc3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.dcc.ReconnectThread;
import co.zalsavik.coreirc.R;
import co.zalsavik.coreirc.service.ConnectionManagerService;
import irc.IrcMessageCommand;
import app.messages.IrcMessages;
import music.IntentActions;
import app.irc2.IrcConnection;
import i2.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ActionReceiver extends BroadcastReceiver {
    /**
     * Selects the branch of onReceive; only 0 and 1 do any work.
     */
    public final int kind;
    /**
     * A ProxyConnection for kind 0; a Context for kind 1, which acts only when it is the
     * ConnectionManagerService.
     */
    public final Object target;

    public ActionReceiver(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0:
                ((ProxyConnection) target).onConnected();
                return;
            case 1:
                {
                    Context targetContext = (Context) target;
                    ConnectionManagerService service;
                    // Any other context leaves service null, and then the kind 1 branch does
                    // nothing.
                    if (targetContext instanceof ConnectionManagerService) {
                        service = (ConnectionManagerService) targetContext;
                    } else {
                        service = null;
                    }
                    // The preference file name is the package name plus "_preferences", which is
                    // the default SharedPreferences name; the feature stays off unless
                    // EnableNowPlaying is set.
                    if (service != null && service.getSharedPreferences(service.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                            .getBoolean("co.zalsavik.coreirc.preference.EnableNowPlaying", false)) {
                        String action = intent.getAction();
                        // This is the same action the re-broadcast below builds, so this branch
                        // handles the intent that the player branch sends out.
                        boolean isNowPlaying = "co.zalsavik.coreirc.Broadcast.Extras.NOW_PLAYING".equals(intent.getAction());
                        String nowPlaying = "";
                        if (isNowPlaying) {
                            String album = IntentActions.trimLineBreaks(intent.getStringExtra("album"));
                            String artist = IntentActions.trimLineBreaks(intent.getStringExtra("artist"));
                            String track = IntentActions.trimLineBreaks(intent.getStringExtra("track"));
                            // Uses the fullest format the extras allow. A non-blank track, artist
                            // and album give np_track_artist_album; a blank album gives
                            // np_track_artist; a track alone gives np_track. With a blank track,
                            // nowPlaying stays empty and nothing is sent.
                            if (!AppUtils.isStringBlank(track) && !AppUtils.isStringBlank(artist) && !AppUtils.isStringBlank(album)) {
                                nowPlaying = context.getString(R.string.np_track_artist_album, track, artist, album);
                            } else if (!AppUtils.isStringBlank(track) && !AppUtils.isStringBlank(artist)) {
                                nowPlaying = context.getString(R.string.np_track_artist, track, artist);
                            } else if (!AppUtils.isStringBlank(track)) {
                                nowPlaying = context.getString(R.string.np_track, track);
                            }
                            // The text is compared ignoring case, so the same song reported twice
                            // is announced once; lastAction is updated before any command goes
                            // out.
                            if (!AppUtils.isStringBlank(nowPlaying) && !nowPlaying.equalsIgnoreCase(IntentActions.lastAction)) {
                                IntentActions.lastAction = nowPlaying;
                                // channels to announce to, per connection id
                                HashMap<Long, List<String>> channelsByConnection = new HashMap<>();
                                // Only sessions reporting isConnected get an entry in the map; the
                                // others are skipped.
                                for (Map.Entry entry : service.connectionThreads.entrySet()) {
                                    long connectionId = (Long) entry.getKey();
                                    IrcConnection session = ((ReconnectThread) entry.getValue()).session;
                                    if (session.isConnected()) {
                                        // This is the connection's own channel list; a connection
                                        // without one gets an empty list, so its channels pass
                                        // only through the BroadcastNowPlaying preference.
                                        List nowPlayingChannels = service.nowPlayingChannels.containsKey(Long.valueOf(connectionId))
                                                ? (List) service.nowPlayingChannels.get(Long.valueOf(connectionId)) : new ArrayList<>();
                                        // Iterates a copy of the joined channels, so the loop
                                        // works on a snapshot.
                                        ArrayList channels = new ArrayList<>(session.joinedChannels);
                                        ArrayList<String> targets = new ArrayList<>();
                                        for (String channel : (ArrayList<String>) channels) {
                                            // A channel is a target when BroadcastNowPlaying is
                                            // on, which selects every joined channel, or when
                                            // nowPlayingChannels contains it ignoring case. The
                                            // preference is read again for each channel.
                                            if (!service.getSharedPreferences(service.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                                                    .getBoolean("co.zalsavik.coreirc.preference.BroadcastNowPlaying",
                                                    false) && !AppUtils.listContainsIgnoreCase(channel, nowPlayingChannels)) {
                                                continue;
                                            }
                                            targets.add(channel);
                                        }
                                        channelsByConnection.put(connectionId, targets);
                                    }
                                }
                                // Sending runs as a second pass, after targets have been collected
                                // for every connected session.
                                for (Map.Entry<Long, List<String>> entry : channelsByConnection.entrySet()) {
                                    long connectionId = entry.getKey();
                                    for (String channel : entry.getValue()) {
                                        // Each channel gets its own command, routed by connection
                                        // id.
                                        IrcMessages.sendCommand(new IrcMessageCommand(1, channel, String.format("ACTION %s", nowPlaying), true),
                                                connectionId, targetContext);
                                    }
                                }
                            }
                        } else {
                            // a player's metadata broadcast: re-broadcast it as NOW_PLAYING
                            String artist;
                            String album;
                            String track;
                            // Actions in the sonyActions set carry upper-case extra names. Other
                            // actions use album/artist/track, prefixed with "com.amazon.mp3." for
                            // that one action. For example, com.amazon.mp3.metachanged reads the
                            // extra "com.amazon.mp3.track".
                            if (IntentActions.sonyActions.contains(action)) {
                                artist = intent.getStringExtra("ARTIST_NAME");
                                album = intent.getStringExtra("ALBUM_NAME");
                                track = intent.getStringExtra("TRACK_NAME");
                            } else {
                                String extraPrefix = "";
                                if ("com.amazon.mp3.metachanged".equals(action)) {
                                    extraPrefix = "com.amazon.mp3.";
                                }
                                album = intent.getStringExtra(String.format("%salbum", extraPrefix));
                                artist = intent.getStringExtra(String.format("%sartist", extraPrefix));
                                track = intent.getStringExtra(String.format("%strack", extraPrefix));
                            }
                            // A re-broadcast needs a track; album and artist may be null and are
                            // passed on as they are, and the NOW_PLAYING branch trims and checks
                            // them.
                            if (!AppUtils.isStringBlank(track)) {
                                Intent nowPlayingIntent = new Intent("co.zalsavik.coreirc.Broadcast.Extras.NOW_PLAYING");
                                nowPlayingIntent.putExtra("album", album);
                                nowPlayingIntent.putExtra("artist", artist);
                                nowPlayingIntent.putExtra("track", track);
                                targetContext.sendBroadcast(nowPlayingIntent);
                            }
                        }
                    }
                    return;
                }
            default:
                {
                    return;
                }
        }
    }
}
