/*
 * The worker thread builds a map from network name to a second map from lower-cased channel name
 * to the messages newer than since. The UI thread then walks that map, finds or creates the
 * MessageAdapter stored under activity.messageAdapters for each network id and channel, and adds
 * each new message unless a preference hides it. After each channel it refreshes the adapter and
 * scrolls the network's chat fragment. Callers fill pending and networkIds after construction and
 * before execute.
 */
package app.irc.receiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import app.irc.Message;
import app.storage.IrcDatabaseHelper;
import app.ui.NetworkChatFragment;
import app.ui.lists.MessageAdapter;

import co.zalsavik.coreirc.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads recent history for the channels in pending, which maps each network name to a list of
 * channel names, and merges it into open message adapters. networkIds must hold an id for every network
 * name in pending.
 */
public final class ChatLogLoader extends AsyncTask {
    /**
     * Must be a MainActivity, since onPostExecute casts it; when null the results are discarded.
     */
    public final Context context;
    public final HashMap<String, List<String>> pending;
    public final HashMap<String, Long> networkIds;
    public final SQLiteDatabase database;
    /**
     * Lower time bound passed to getRecentChannelMessages.
     */
    public final Date since;

    @Override
    protected Object doInBackground(Object[] voids) {
        HashMap results = new HashMap();
        try {
            Set<Map.Entry<String, List<String>>> entries = this.pending.entrySet();
            for (Map.Entry entry : entries) {
                String networkName = (String) entry.getKey();
                HashMap tuples = !results.containsKey(networkName) ? new HashMap() : null;
                if (tuples != null) {
                    results.put(networkName, tuples);
                }
                List<String> channelNames = (List<String>) entry.getValue();
                for (String channelName : channelNames) {
                    // Lower-casing merges names that differ only in case; '#Android' and
                    // '#android' share one key, and the later one overwrites the earlier list.
                    String channelKey = channelName.toLowerCase();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                    ArrayList historyList = IrcDatabaseHelper.getRecentChannelMessages(networkName, channelName, since, format, database);
                    Map innerMap = (Map) results.get(networkName);
                    innerMap.put(channelKey, historyList);
                }
            }
        } catch (Exception e) {
        }
        // After an exception, the partial map gathered so far is returned, so only those channels
        // are merged.
        return results;
    }

    @Override
    protected void onPostExecute(Object o) {
        Map objMap = (Map) o;
        Context context = this.context;
        if (context != null) {
            MainActivity activity = (MainActivity) context;
            Set<Map.Entry> entries = objMap.entrySet();
            for (Map.Entry entry : entries) {
                String networkName = (String) entry.getKey();
                long networkId = this.networkIds.get(networkName);
                Map innerMap = (Map) entry.getValue();
                Set<Map.Entry> innerEntries = innerMap.entrySet();
                for (Map.Entry innerEntry : innerEntries) {
                    String channelName = (String) innerEntry.getKey();
                    List messages = (List) innerEntry.getValue();
                    // This break skips every remaining channel of the network when the network has
                    // no message adapters.
                    if (!activity.messageAdapters.containsKey(networkId)) break;
                    String channelKey = channelName.toLowerCase();
                    Map chatViewsOfNetwork = (Map) activity.messageAdapters.get(networkId);
                    // Lookup uses the lower-cased key, matching how adapters are stored below.
                    MessageAdapter messageAdapter = (MessageAdapter) chatViewsOfNetwork.get(channelKey);
                    // A missing adapter is created and registered under the lower-cased key so
                    // later lookups find it.
                    if (messageAdapter == null) {
                        messageAdapter = new MessageAdapter(activity, activity.chatListener);
                        Map chatViewMap = (Map) activity.messageAdapters.get(networkId);
                        chatViewMap.put(channelKey, messageAdapter);
                    }
                    for (int i = 0; i < messages.size(); i++) {
                        Message message = (Message) messages.get(i);
                        SharedPreferences preferences = messageAdapter.preferences;
                        String prefKey = "co.zalsavik.coreirc.preference.HideJoinPartQuit";
                        // Rows hidden by the HideJoinPartQuit or HideAway preference are skipped,
                        // with commands matched case-insensitively.
                        if (preferences.getBoolean(prefKey, false)
                                && MessageAdapter.joinPartQuitCommands.contains(message.command.toLowerCase())) {
                            continue;
                        }
                        prefKey = "co.zalsavik.coreirc.preference.HideAway";
                        if (preferences.getBoolean(prefKey, false) && "AWAY".equalsIgnoreCase(message.command)) {
                            continue;
                        }
                        ArrayList list = messageAdapter.messages;
                        // contains uses Message.equals, so a message already present is not added
                        // twice. Each new one goes to index 0, reversing the loaded order: history
                        // [a, b, c] yields [c, b, a, ...existing].
                        if (!list.contains(message)) {
                            list.add(0, (Message) messages.get(i));
                        }
                    }
                    messageAdapter.notifyDataSetChanged();
                    // Scrolling happens only when the network's chat fragment exists.
                    NetworkChatFragment fragment = (NetworkChatFragment) activity.networkFragments.get(networkId);
                    if (fragment != null) {
                        fragment.scrollToLatest(channelKey);
                    }
                }
            }
        }
    }

    /**
     * pending and networkIds start empty; callers fill them before execute.
     */
    public ChatLogLoader(Context context, SQLiteDatabase database, Date since) {
        this.pending = new HashMap();
        this.networkIds = new HashMap();
        this.context = context;
        this.database = database;
        this.since = since;
    }
}
