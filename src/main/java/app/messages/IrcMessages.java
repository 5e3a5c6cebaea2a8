package app.messages;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

import irc.IrcCommand;
import irc.message.Message;

/**
 * Static IRC hub: raw server lines to messages, IRCv3 tags to a map, commands to the service.
 */
public final class IrcMessages {

    /**
     * "@tags :prefix COMMAND params" gives the message fields tags (without the '@'), prefix
     * (":prefix"), command and params (null when absent), each as sent.
     */
    public static Message parseMessage(String line) {
        String tags = null;
        String prefix = null;
        String rest = line;

        if (rest.startsWith("@")) {
            int space = rest.indexOf(' ');
            // With no space, the whole line is tags and nothing follows them.
            tags = space > -1 ? rest.substring(1, space) : rest.substring(1);
            // Extra spaces are dropped so that the prefix check sees ':' first.
            rest = space > -1 ? rest.substring(space + 1).replaceFirst("^ +", "") : "";
        }

        if (rest.startsWith(":")) {
            int space = rest.indexOf(' ');
            // The prefix keeps its leading ':'.
            prefix = space > -1 ? rest.substring(0, space) : rest;
            rest = space > -1 ? rest.substring(space + 1).replaceFirst("^ +", "") : "";
        }

        int space = rest.indexOf(' ');
        String command = space > -1 ? rest.substring(0, space) : rest;
        // params is the unsplit rest, so "PING :abc" gives command "PING" and params ":abc". A
        // bare command gives null.
        String params = space > -1 ? rest.substring(space + 1) : null;

        return new Message(tags, prefix, command, params);
    }

    /**
     * "a=1;b=x\\sy;c" gives {a=1, b=x y, c=""}. A leading '@' is skipped.
     */
    public static HashMap<String, String> parseTags(String tags) {
        HashMap<String, String> map = new HashMap<>();

        // Accepts both the '@'-less tags from parseMessage and raw tag text.
        if (tags.startsWith("@")) {
            tags = tags.substring(1);
        }

        for (String tag : tags.split(";")) {
            // Skips the empty entries from ";;" or a trailing ';'.
            if (tag.isEmpty()) {
                continue;
            }

            int eq = tag.indexOf('=');
            String key = eq > -1 ? tag.substring(0, eq) : tag;
            String value = eq > -1 ? tag.substring(eq + 1) : "";
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (c != '\\') {
                    sb.append(c);
                } else if (++i < value.length()) {
                    c = value.charAt(i);
                    sb.append(c == ':' ? ';' : c == 's' ? ' ' : c == 'r' ? '\r' : c == 'n' ? '\n' : c);
                }
            }

            // A repeated key keeps its last value.
            map.put(key, sb.toString());
        }

        return map;
    }

    /**
     * Hands the command's IRC line to the service's command receiver on the local bus.
     */
    public static void sendCommand(IrcCommand command, long networkId, Context context) {
        Intent intent = new Intent("co.zalsavik.coreirc.Broadcast.SEND_COMMAND");
        intent.putExtra("message", command.toIrcLine());
        intent.putExtra("networkId", networkId);
        // The broadcast stays inside this process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static Drawable loadDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }
}
