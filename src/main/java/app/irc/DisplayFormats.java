package app.irc;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * App helpers: chat display formats (set from string resources by load), mIRC formatting removal,
 * and the PARSED_MESSAGE broadcast.
 */
public final class DisplayFormats {

    public static String conjunction;
    public static String topic;
    public static String topicWho;
    public static String dccSend;
    public static String dccAccept;
    public static String ctcp;
    public static String accountLogout;
    public static String accountLogin;
    public static String awayBack;
    public static String away;
    public static String awayMessage;
    public static String chghost;
    public static String join;
    public static String joinSelf;
    public static String joinAccount;
    public static String part;
    public static String partReason;
    public static String kickBySelf;
    public static String kickBySelfReason;
    public static String kick;
    public static String kickReason;
    public static String quit;
    public static String quitReason;
    public static String topicChange;
    public static String nick;
    public static String nickSelf;
    public static String inviteBySelf;
    public static String inviteToSelf;
    public static String invite;
    public static String userModeSelf;
    public static String userMode;
    public static String channelMode;
    public static String channelModes;
    public static String op;
    public static String deop;
    public static String voice;
    public static String devoice;
    public static String quiet;
    public static String unquiet;
    public static String ban;
    public static String unban;
    public static String halfop;
    public static String dehalfop;
    public static String key;
    public static String unkey;
    public static String limit;
    public static String unlimit;
    public static String monitorOnline;
    public static String monitorOnlineMany;
    public static String monitorOffline;
    public static String monitorList;
    public static String modeSecret;
    public static String modeNotSecret;
    public static String modeInviteOnly;
    public static String modeNotInviteOnly;
    public static String modeTopicLocked;
    public static String modeTopicOpen;
    public static String modeNoCtcp;
    public static String modeCtcp;
    public static String modeNoColors;
    public static String modeColors;
    public static String modeNoExternal;
    public static String modeExternal;
    public static String modeModerated;
    public static String modeNotModerated;
    public static String modePrivate;
    public static String modeNotPrivate;
    public static String modeRegisteredOnly;
    public static String modeNotRegisteredOnly;

    public static void load(Context context) {
        conjunction = context.getString(co.zalsavik.coreirc.R.string.display_conjunction);
        topic = context.getString(co.zalsavik.coreirc.R.string.display_topic);
        topicWho = context.getString(co.zalsavik.coreirc.R.string.display_topic_who);
        dccSend = context.getString(co.zalsavik.coreirc.R.string.display_dcc_send);
        dccAccept = context.getString(co.zalsavik.coreirc.R.string.display_dcc_accept);
        ctcp = context.getString(co.zalsavik.coreirc.R.string.display_ctcp);
        accountLogout = context.getString(co.zalsavik.coreirc.R.string.display_account_logout);
        accountLogin = context.getString(co.zalsavik.coreirc.R.string.display_account_login);
        awayBack = context.getString(co.zalsavik.coreirc.R.string.display_away_back);
        away = context.getString(co.zalsavik.coreirc.R.string.display_away);
        awayMessage = context.getString(co.zalsavik.coreirc.R.string.display_away_message);
        chghost = context.getString(co.zalsavik.coreirc.R.string.display_chghost);
        join = context.getString(co.zalsavik.coreirc.R.string.display_join);
        joinSelf = context.getString(co.zalsavik.coreirc.R.string.display_join_self);
        joinAccount = context.getString(co.zalsavik.coreirc.R.string.display_join_account);
        part = context.getString(co.zalsavik.coreirc.R.string.display_part);
        partReason = context.getString(co.zalsavik.coreirc.R.string.display_part_reason);
        kickBySelf = context.getString(co.zalsavik.coreirc.R.string.display_kick_by_self);
        kickBySelfReason = context.getString(co.zalsavik.coreirc.R.string.display_kick_by_self_reason);
        kick = context.getString(co.zalsavik.coreirc.R.string.display_kick);
        kickReason = context.getString(co.zalsavik.coreirc.R.string.display_kick_reason);
        quit = context.getString(co.zalsavik.coreirc.R.string.display_quit);
        quitReason = context.getString(co.zalsavik.coreirc.R.string.display_quit_reason);
        topicChange = context.getString(co.zalsavik.coreirc.R.string.display_topic_change);
        nick = context.getString(co.zalsavik.coreirc.R.string.display_nick);
        nickSelf = context.getString(co.zalsavik.coreirc.R.string.display_nick_self);
        inviteBySelf = context.getString(co.zalsavik.coreirc.R.string.display_invite_by_self);
        inviteToSelf = context.getString(co.zalsavik.coreirc.R.string.display_invite_to_self);
        invite = context.getString(co.zalsavik.coreirc.R.string.display_invite);
        userModeSelf = context.getString(co.zalsavik.coreirc.R.string.display_user_mode_self);
        userMode = context.getString(co.zalsavik.coreirc.R.string.display_user_mode);
        channelMode = context.getString(co.zalsavik.coreirc.R.string.display_channel_mode);
        channelModes = context.getString(co.zalsavik.coreirc.R.string.display_channel_modes);
        op = context.getString(co.zalsavik.coreirc.R.string.display_op);
        deop = context.getString(co.zalsavik.coreirc.R.string.display_deop);
        voice = context.getString(co.zalsavik.coreirc.R.string.display_voice);
        devoice = context.getString(co.zalsavik.coreirc.R.string.display_devoice);
        quiet = context.getString(co.zalsavik.coreirc.R.string.display_quiet);
        unquiet = context.getString(co.zalsavik.coreirc.R.string.display_unquiet);
        ban = context.getString(co.zalsavik.coreirc.R.string.display_ban);
        unban = context.getString(co.zalsavik.coreirc.R.string.display_unban);
        halfop = context.getString(co.zalsavik.coreirc.R.string.display_halfop);
        dehalfop = context.getString(co.zalsavik.coreirc.R.string.display_dehalfop);
        key = context.getString(co.zalsavik.coreirc.R.string.display_key);
        unkey = context.getString(co.zalsavik.coreirc.R.string.display_unkey);
        limit = context.getString(co.zalsavik.coreirc.R.string.display_limit);
        unlimit = context.getString(co.zalsavik.coreirc.R.string.display_unlimit);
        monitorOnline = context.getString(co.zalsavik.coreirc.R.string.display_monitor_online);
        monitorOnlineMany = context.getString(co.zalsavik.coreirc.R.string.display_monitor_online_many);
        monitorOffline = context.getString(co.zalsavik.coreirc.R.string.display_monitor_offline);
        monitorList = context.getString(co.zalsavik.coreirc.R.string.display_monitor_list);
        modeSecret = context.getString(co.zalsavik.coreirc.R.string.display_mode_secret);
        modeNotSecret = context.getString(co.zalsavik.coreirc.R.string.display_mode_not_secret);
        modeInviteOnly = context.getString(co.zalsavik.coreirc.R.string.display_mode_invite_only);
        modeNotInviteOnly = context.getString(co.zalsavik.coreirc.R.string.display_mode_not_invite_only);
        modeTopicLocked = context.getString(co.zalsavik.coreirc.R.string.display_mode_topic_locked);
        modeTopicOpen = context.getString(co.zalsavik.coreirc.R.string.display_mode_topic_open);
        modeNoCtcp = context.getString(co.zalsavik.coreirc.R.string.display_mode_no_ctcp);
        modeCtcp = context.getString(co.zalsavik.coreirc.R.string.display_mode_ctcp);
        modeNoColors = context.getString(co.zalsavik.coreirc.R.string.display_mode_no_colors);
        modeColors = context.getString(co.zalsavik.coreirc.R.string.display_mode_colors);
        modeNoExternal = context.getString(co.zalsavik.coreirc.R.string.display_mode_no_external);
        modeExternal = context.getString(co.zalsavik.coreirc.R.string.display_mode_external);
        modeModerated = context.getString(co.zalsavik.coreirc.R.string.display_mode_moderated);
        modeNotModerated = context.getString(co.zalsavik.coreirc.R.string.display_mode_not_moderated);
        modePrivate = context.getString(co.zalsavik.coreirc.R.string.display_mode_private);
        modeNotPrivate = context.getString(co.zalsavik.coreirc.R.string.display_mode_not_private);
        modeRegisteredOnly = context.getString(co.zalsavik.coreirc.R.string.display_mode_registered_only);
        modeNotRegisteredOnly = context.getString(co.zalsavik.coreirc.R.string.display_mode_not_registered_only);
    }

    /**
     * Removes mIRC formatting: bold, italic, underline, strikethrough, monospace, reverse, reset,
     * and colour codes with their "fg[,bg]" numbers (or hex colours after ^D).
     */
    public static String stripFormatting(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("\u0003(\\d{1,2}(,\\d{1,2})?)?|\u0004([0-9A-Fa-f]{6}(,[0-9A-Fa-f]{6})?)?|[\u0002\u000F\u0011\u0016\u001D\u001E\u001F]", "");
    }

    public static void broadcastParsedMessage(Message message, Context context) {
        Intent intent = new Intent("co.zalsavik.coreirc.Broadcast.PARSED_MESSAGE");
        intent.putExtra("networkId", message.network.id);
        intent.putExtra("command", message.command);
        intent.putExtra("sender", message.sender);
        intent.putExtra("senderPrefix", message.senderPrefix);
        intent.putExtra("target", message.target);
        intent.putExtra("channel", message.fallbackTarget);
        intent.putExtra("body", message.body);
        intent.putExtra("ctcp", message.isCtcp);
        intent.putExtra("ctcpType", message.ctcpType);
        intent.putExtra("isoTime", message.time);
        intent.putExtra("time", message.parsedTime != null ? message.parsedTime.getTime() : 0L);
        intent.putExtra("serverHost", message.serverHost);
        intent.putExtra("serverHostname", message.serverHostname);
        intent.putExtra("nickname", message.nickname);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // System information for /sysinfo.

    /** Device: manufacturer and model. */
    public static String deviceInfo() {
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
    }

    /** OS: Android release and API level. */
    public static String osInfo() {
        return "Android " + android.os.Build.VERSION.RELEASE + " (API " + android.os.Build.VERSION.SDK_INT + ")";
    }

    /** CPU: core count and primary ABI. */
    public static String cpuInfo() {
        return Runtime.getRuntime().availableProcessors() + " x " + android.os.Build.SUPPORTED_ABIS[0];
    }

    /** Graphics: the hardware platform name, as no GL context exists in the service. */
    public static String graphicsInfo() {
        return android.os.Build.HARDWARE;
    }

    /** Uptime since boot, as [h:]mm:ss. */
    public static String uptime() {
        return android.text.format.DateUtils.formatElapsedTime(android.os.SystemClock.elapsedRealtime() / 1000);
    }

    /** Memory: available / total RAM. */
    public static String memoryInfo(Context context) {
        android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
        ((android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return android.text.format.Formatter.formatShortFileSize(context, info.availMem) + " / "
                + android.text.format.Formatter.formatShortFileSize(context, info.totalMem);
    }

    /** Storage: free / total of the data partition. */
    public static String storageInfo(Context context) {
        android.os.StatFs stat = new android.os.StatFs(android.os.Environment.getDataDirectory().getPath());
        return android.text.format.Formatter.formatShortFileSize(context, stat.getAvailableBytes()) + " / "
                + android.text.format.Formatter.formatShortFileSize(context, stat.getTotalBytes());
    }
}
