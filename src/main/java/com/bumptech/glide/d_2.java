package com.bumptech.glide;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.irc.Message;

/**
 * App helpers: chat display formats (set from string resources by c0), mIRC formatting removal,
 * and the PARSED_MESSAGE broadcast.
 */
public final class d_2 {

    public static String v;
    public static String w;
    public static String x;
    public static String j0;
    public static String k0;
    public static String y_3;
    public static String z_3;
    public static String A;
    public static String B;
    public static String C;
    public static String D;
    public static String E;
    public static String F;
    public static String G;
    public static String H;
    public static String I;
    public static String J;
    public static String M;
    public static String N;
    public static String K;
    public static String L;
    public static String O;
    public static String P;
    public static String Q;
    public static String R;
    public static String S;
    public static String T;
    public static String U;
    public static String V;
    public static String W;
    public static String X;
    public static String Y;
    public static String Z;
    public static String p0;
    public static String w0;
    public static String r0;
    public static String y0;
    public static String q0;
    public static String x0;
    public static String l0;
    public static String s0;
    public static String m0;
    public static String t0;
    public static String n0;
    public static String u0;
    public static String o0_3;
    public static String v0;
    public static String a0_3;
    public static String b0;
    public static String c0_3;
    public static String d0;
    public static String G0;
    public static String P0;
    public static String B0;
    public static String K0;
    public static String H0;
    public static String Q0;
    public static String A0;
    public static String J0;
    public static String z0;
    public static String I0;
    public static String D0;
    public static String M0;
    public static String C0;
    public static String L0;
    public static String E0;
    public static String N0;
    public static String F0;
    public static String O0;

    public static void c0(Context context) {
        v = context.getString(co.zalsavik.coreirc.R.string.display_conjunction);
        w = context.getString(co.zalsavik.coreirc.R.string.display_topic);
        x = context.getString(co.zalsavik.coreirc.R.string.display_topic_who);
        j0 = context.getString(co.zalsavik.coreirc.R.string.display_dcc_send);
        k0 = context.getString(co.zalsavik.coreirc.R.string.display_dcc_accept);
        y_3 = context.getString(co.zalsavik.coreirc.R.string.display_ctcp);
        z_3 = context.getString(co.zalsavik.coreirc.R.string.display_account_logout);
        A = context.getString(co.zalsavik.coreirc.R.string.display_account_login);
        B = context.getString(co.zalsavik.coreirc.R.string.display_away_back);
        C = context.getString(co.zalsavik.coreirc.R.string.display_away);
        D = context.getString(co.zalsavik.coreirc.R.string.display_away_message);
        E = context.getString(co.zalsavik.coreirc.R.string.display_chghost);
        F = context.getString(co.zalsavik.coreirc.R.string.display_join);
        G = context.getString(co.zalsavik.coreirc.R.string.display_join_self);
        H = context.getString(co.zalsavik.coreirc.R.string.display_join_account);
        I = context.getString(co.zalsavik.coreirc.R.string.display_part);
        J = context.getString(co.zalsavik.coreirc.R.string.display_part_reason);
        M = context.getString(co.zalsavik.coreirc.R.string.display_kick_by_self);
        N = context.getString(co.zalsavik.coreirc.R.string.display_kick_by_self_reason);
        K = context.getString(co.zalsavik.coreirc.R.string.display_kick);
        L = context.getString(co.zalsavik.coreirc.R.string.display_kick_reason);
        O = context.getString(co.zalsavik.coreirc.R.string.display_quit);
        P = context.getString(co.zalsavik.coreirc.R.string.display_quit_reason);
        Q = context.getString(co.zalsavik.coreirc.R.string.display_topic_change);
        R = context.getString(co.zalsavik.coreirc.R.string.display_nick);
        S = context.getString(co.zalsavik.coreirc.R.string.display_nick_self);
        T = context.getString(co.zalsavik.coreirc.R.string.display_invite_by_self);
        U = context.getString(co.zalsavik.coreirc.R.string.display_invite_to_self);
        V = context.getString(co.zalsavik.coreirc.R.string.display_invite);
        W = context.getString(co.zalsavik.coreirc.R.string.display_user_mode_self);
        X = context.getString(co.zalsavik.coreirc.R.string.display_user_mode);
        Y = context.getString(co.zalsavik.coreirc.R.string.display_channel_mode);
        Z = context.getString(co.zalsavik.coreirc.R.string.display_channel_modes);
        p0 = context.getString(co.zalsavik.coreirc.R.string.display_op);
        w0 = context.getString(co.zalsavik.coreirc.R.string.display_deop);
        r0 = context.getString(co.zalsavik.coreirc.R.string.display_voice);
        y0 = context.getString(co.zalsavik.coreirc.R.string.display_devoice);
        q0 = context.getString(co.zalsavik.coreirc.R.string.display_quiet);
        x0 = context.getString(co.zalsavik.coreirc.R.string.display_unquiet);
        l0 = context.getString(co.zalsavik.coreirc.R.string.display_ban);
        s0 = context.getString(co.zalsavik.coreirc.R.string.display_unban);
        m0 = context.getString(co.zalsavik.coreirc.R.string.display_halfop);
        t0 = context.getString(co.zalsavik.coreirc.R.string.display_dehalfop);
        n0 = context.getString(co.zalsavik.coreirc.R.string.display_key);
        u0 = context.getString(co.zalsavik.coreirc.R.string.display_unkey);
        o0_3 = context.getString(co.zalsavik.coreirc.R.string.display_limit);
        v0 = context.getString(co.zalsavik.coreirc.R.string.display_unlimit);
        a0_3 = context.getString(co.zalsavik.coreirc.R.string.display_monitor_online);
        b0 = context.getString(co.zalsavik.coreirc.R.string.display_monitor_online_many);
        c0_3 = context.getString(co.zalsavik.coreirc.R.string.display_monitor_offline);
        d0 = context.getString(co.zalsavik.coreirc.R.string.display_monitor_list);
        G0 = context.getString(co.zalsavik.coreirc.R.string.display_mode_secret);
        P0 = context.getString(co.zalsavik.coreirc.R.string.display_mode_not_secret);
        B0 = context.getString(co.zalsavik.coreirc.R.string.display_mode_invite_only);
        K0 = context.getString(co.zalsavik.coreirc.R.string.display_mode_not_invite_only);
        H0 = context.getString(co.zalsavik.coreirc.R.string.display_mode_topic_locked);
        Q0 = context.getString(co.zalsavik.coreirc.R.string.display_mode_topic_open);
        A0 = context.getString(co.zalsavik.coreirc.R.string.display_mode_no_ctcp);
        J0 = context.getString(co.zalsavik.coreirc.R.string.display_mode_ctcp);
        z0 = context.getString(co.zalsavik.coreirc.R.string.display_mode_no_colors);
        I0 = context.getString(co.zalsavik.coreirc.R.string.display_mode_colors);
        D0 = context.getString(co.zalsavik.coreirc.R.string.display_mode_no_external);
        M0 = context.getString(co.zalsavik.coreirc.R.string.display_mode_external);
        C0 = context.getString(co.zalsavik.coreirc.R.string.display_mode_moderated);
        L0 = context.getString(co.zalsavik.coreirc.R.string.display_mode_not_moderated);
        E0 = context.getString(co.zalsavik.coreirc.R.string.display_mode_private);
        N0 = context.getString(co.zalsavik.coreirc.R.string.display_mode_not_private);
        F0 = context.getString(co.zalsavik.coreirc.R.string.display_mode_registered_only);
        O0 = context.getString(co.zalsavik.coreirc.R.string.display_mode_not_registered_only);
    }

    /**
     * Removes mIRC formatting: bold, italic, underline, strikethrough, monospace, reverse, reset,
     * and colour codes with their "fg[,bg]" numbers (or hex colours after ^D).
     */
    public static String n0(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("\u0003(\\d{1,2}(,\\d{1,2})?)?|\u0004([0-9A-Fa-f]{6}(,[0-9A-Fa-f]{6})?)?|[\u0002\u000F\u0011\u0016\u001D\u001E\u001F]", "");
    }

    public static void f(Message message, Context context) {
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

    // System information for /sysinfo (J X O P S Q R).

    /** Device: manufacturer and model. */
    public static String J() {
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
    }

    /** OS: Android release and API level. */
    public static String X() {
        return "Android " + android.os.Build.VERSION.RELEASE + " (API " + android.os.Build.VERSION.SDK_INT + ")";
    }

    /** CPU: core count and primary ABI. */
    public static String O() {
        return Runtime.getRuntime().availableProcessors() + " x " + android.os.Build.SUPPORTED_ABIS[0];
    }

    /** Graphics: the hardware platform name, as no GL context exists in the service. */
    public static String P() {
        return android.os.Build.HARDWARE;
    }

    /** Uptime since boot, as [h:]mm:ss. */
    public static String S() {
        return android.text.format.DateUtils.formatElapsedTime(android.os.SystemClock.elapsedRealtime() / 1000);
    }

    /** Memory: available / total RAM. */
    public static String Q(Context context) {
        android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
        ((android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return android.text.format.Formatter.formatShortFileSize(context, info.availMem) + " / "
                + android.text.format.Formatter.formatShortFileSize(context, info.totalMem);
    }

    /** Storage: free / total of the data partition. */
    public static String R(Context context) {
        android.os.StatFs stat = new android.os.StatFs(android.os.Environment.getDataDirectory().getPath());
        return android.text.format.Formatter.formatShortFileSize(context, stat.getAvailableBytes()) + " / "
                + android.text.format.Formatter.formatShortFileSize(context, stat.getTotalBytes());
    }
}
