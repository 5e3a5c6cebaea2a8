/*
 * Holds lists of broadcast Intent action strings, a shared last-action field and a helper that
 * strips line breaks from text.
 */
package music;

import java.util.Arrays;
import java.util.List;

/**
 * Defines Intent actions from supported Media Players.
 */
public abstract class IntentActions {

    /**
     * Each entry is a package-style prefix followed by an action suffix. Arrays.asList returns a
     * fixed-size list, so add and remove throw UnsupportedOperationException, while set still
     * works.
     */
    public static final List musicActions = Arrays.asList(new String[]{"com.jrtstudio.music.metachanged", "com.jrtstudio.music.playstatechanged", "com.jrtstudio.AnotherMusicPlayer.metachanged", "com.jrtstudio.AnotherMusicPlayer.playstatechanged", "com.android.music.metachanged", "com.android.music.playstatechanged", "com.htc.music.metachanged", "com.htc.music.playstatechanged", "com.rdio.android.metachanged", "com.rdio.android.playstatechanged", "fm.last.android.metachanged", "com.miui.player.metachanged", "com.miui.player.playstatechanged", "com.real.IMP.metachanged", "com.samsung.MusicPlayer.metachanged", "com.samsung.sec.metachanged", "com.samsung.music.metachanged", "com.samsung.sec.android.MusicPlayer.metachanged", "com.samsung.sec.android.MusicPlayer.playstatechanged", "com.lge.music.metachanged", "com.lge.music.playstatechanged", "com.sec.android.app.music.metachanged", "com.sec.android.app.music.playstatechanged", "com.rhapsody.metachanged", "com.rhapsody.playstatechanged", "com.maxmpz.audioplayer.playstatechanged", "net.jjc1138.android.scrobbler.action.MUSIC_STATUS", "com.adam.aslfms.notify.playstatechanged", "com.andrew.apollo.metachanged", "com.amazon.mp3.playstatechanged", "com.amazon.mp3.metachanged", "com.spotify.music.metadatachanged", "com.spotify.music.playbackstatechanged", "com.nullsoft.winamp.metachanged", "com.nullsoft.winamp.playstatechanged", "com.jetappfactory.jetaudio.playstatechanged", "com.jetappfactory.jetaudio.metachanged", "com.jetappfactory.jetaudioplus.playstatechanged", "com.jetappfactory.jetaudioplus.metachanged", "com.e8tracks.playstatechanged", "com.e8tracks.metachanged", "com.doubleTwist.androidPlayer.metachanged", "com.doubleTwist.androidPlayer.playstatechanged", "com.tbig.playerpro.metachanged", "com.tbig.playerpro.playstatechanged", "com.tbig.playerprotrial.metachanged", "com.tbig.playerprotrial.playstatechanged"});
    /**
     * Kept separate from musicActions, so a lookup in one list does not match these four actions.
     */
    public static final List sonyActions = Arrays.asList(new String[]{"com.sonyericsson.music.playbackcontrol.ACTION_PLAYBACK_PLAY", "com.sonyericsson.music.metachanged", "com.sonyericsson.music.playstatechanged", "com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED"});

    /**
     * Static and mutable, so it is shared by every user of the class; it starts as null.
     */
    public static String lastAction = null;

    /**
     * Removes carriage returns and line feeds from the string and trims it.
     */
    public static String trimLineBreaks(String str) {
        // Null is returned as null. Otherwise every CR and LF is removed before trimming,
        // including any inside the text, so " a\r\nb " becomes "ab".
        return str == null ? str : str.replace("\r", "").replace("\n", "").trim();
    }
}
