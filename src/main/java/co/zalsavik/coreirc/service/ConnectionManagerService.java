/*
 * Runs a long-lived Android service that owns the app's IRC connections and the state around them.
 * onCreate opens the writable database, builds the notifiers and message store, and registers
 * system and local broadcast receivers plus preference listeners; onDestroy releases them again.
 * onStartCommand creates the notification channel, goes foreground and starts a background
 * database load. connect and startConnection pick a server with selectServer, wrap an
 * IrcConnection in a ReconnectThread and store it in connectionThreads under the network id.
 * getSession, getConnectionCount and findMemberDisplayName read live sessions back from that map.
 * Static helpers broadcast connection state, apply identity updates and read proxy settings from
 * preferences.
 */
package co.zalsavik.coreirc.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import app.storage.MessageWriteQueue;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;

import app.irc.DisplayFormats;
import com.google.gson.Gson;

import app.irc3.ActionReceiver;

import app.irc.handler.IrcMessageHandler;

import app.irc.Message;
import app.irc.Network;
import app.irc.ServerConfig;
import app.irc.Identity;

import app.dcc.CommandReceiver;
import app.dcc.ConnectionNotifier;
import connection.ConnectionTracker;
import app.dcc.DccNotifier;
import app.dcc.IrcBroadcastReceiver;
import app.dcc.MessageNotifier;
import app.dcc.ReconnectThread;

import app.storage.DbLoadTask;
import app.storage.IrcDatabaseHelper;

import app.irc2.IrcConnection;
import members.ChannelMember;
import app.proxy.ProxySettings;
import music.IntentActions;
import i2.AppUtils;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the preference listener so that changes to the now-playing channel list and to the
 * storage switch take effect while the service keeps running.
 */
public class ConnectionManagerService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener
{
    public static final Object lock = new Object();
    /**
     * Opened writable in onCreate, handed to the message store, and closed first thing in
     * onDestroy.
     */
    public SQLiteDatabase database;
    /**
     * Network configurations that findConnectionConfig scans by id and applyIdentityUpdate scans
     * by identity id; none of this class's own methods add to it.
     */
    public List<Network> connectionConfigs = new ArrayList<>();
    public ConnectionNotifier connectionNotifier;
    public DccNotifier dccNotifier;
    public MessageNotifier messageNotifier;
    public ActionReceiver nowPlayingReceiver;
    public IrcBroadcastReceiver sessionReceiver;
    public CommandReceiver commandReceiver;
    public IrcBroadcastReceiver messageReceiver;
    public IrcBroadcastReceiver notificationReceiver;
    public IrcBroadcastReceiver dismissFgsReceiver;
    public IrcBroadcastReceiver disconnectReceiver;
    public IrcBroadcastReceiver persistenceReceiver;
    /**
     * Holds one ReconnectThread per network id; connect marks a replaced thread stopped, while
     * startConnection removes the previous entry before adding the new one.
     */
    public HashMap<Long, ReconnectThread> connectionThreads;
    public HashMap queueMap;
    public HashMap recordMap;
    /**
     * Maps a network id to channel names, and loadNowPlayingChannels replaces it as a whole at
     * start-up and whenever that preference changes.
     */
    public Map<Long, List<String>> nowPlayingChannels;
    public HashMap stateMap;
    public MessageWriteQueue messageStore;
    public ConnectionTracker connectionTracker;
    public HashMap dccSessions;
    public HashMap transferNetworkIds;
    /**
     * Static, so it is shared by every instance; onStartCommand resets it to false, and while it
     * is true buildNotification does not post the group summary.
     */
    public static boolean notificationSilenced;
    public static final List replyNumerics = Arrays.asList(366);

    @Override
    public final IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public final void onCreate()
    {
        super.onCreate();

        try
        {
            // A failure to create the key pair is ignored so start-up carries on;
            // loadProxySettings later decrypts the proxy password with AppUtils.keyStore.
            AppUtils.ensureKeyPair(this);
        }
        catch (Exception ignored) {}

        IrcDatabaseHelper dbHelper = new IrcDatabaseHelper(this);
        database = dbHelper.getWritableDatabase();

        connectionNotifier = new ConnectionNotifier(this);
        dccNotifier = new DccNotifier(this);
        connectionThreads = new HashMap<>();
        dccSessions = new HashMap<>();
        transferNetworkIds = new HashMap<>();
        connectionTracker = new ConnectionTracker(this);
        nowPlayingChannels = new HashMap<>();
        stateMap = new HashMap<>();
        queueMap = new HashMap<>();
        recordMap = new HashMap<>();

        // These three listeners are removed again in onDestroy.
        SharedPreferences defPrefs = getSharedPreferences(getPackageName() + "_preferences",
            Context.MODE_PRIVATE);
        defPrefs.registerOnSharedPreferenceChangeListener(this);
        defPrefs.registerOnSharedPreferenceChangeListener(connectionTracker);
        messageNotifier = new MessageNotifier(this);
        defPrefs.registerOnSharedPreferenceChangeListener(messageNotifier);

        // Defaults to true, so storage is on until the user turns it off; later changes reach the
        // queue through onSharedPreferenceChanged.
        boolean messageStorageEnabled = defPrefs.getBoolean(
            "co.zalsavik.coreirc.preference.EnableMessageStorage", true);
        messageStore = new MessageWriteQueue(database, messageStorageEnabled);

        IntentFilter dismissFgsNotificationFilter = new IntentFilter();
        dismissFgsNotificationFilter.addAction("co.zalsavik.coreirc.Broadcast.DISMISS_FGS_NOTIFICATION");

        dismissFgsReceiver = new IrcBroadcastReceiver(this, 1);

        // Registered only on Android 14 and later, and onDestroy unregisters it under the same
        // check, because unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
        {
            registerReceiver(
                dismissFgsReceiver, dismissFgsNotificationFilter, Context.RECEIVER_NOT_EXPORTED);
        }

        IntentFilter disconnectFilter = new IntentFilter();
        disconnectFilter.addAction("co.zalsavik.coreirc.Broadcast.DISCONNECT_ALL");
        disconnectFilter.addAction("co.zalsavik.coreirc.Broadcast.SERVICE_EXIT");

        // Receives both the disconnect-all and the exit broadcasts that the notification actions
        // built in buildNotification send.
        disconnectReceiver = new IrcBroadcastReceiver(this, 0);

        // From Android 13 a context-registered receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out, and older versions use the
        // two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(
                disconnectReceiver, disconnectFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(disconnectReceiver, disconnectFilter);
        }

        IntentFilter persistenceFilter = new IntentFilter();
        persistenceFilter.addAction("co.zalsavik.coreirc.Broadcast.NETWORK_PERSISTED");
        persistenceFilter.addAction("co.zalsavik.coreirc.Broadcast.NETWORK_DELETED");
        persistenceFilter.addAction("co.zalsavik.coreirc.Broadcast.IDENTITY_PERSISTED");
        persistenceFilter.addAction("co.zalsavik.coreirc.Broadcast.IDENTITY_DELETED");

        persistenceReceiver = new IrcBroadcastReceiver(this, 3);
        // Local broadcasts stay inside this process, so this receiver and the local ones that
        // follow need no export flag.
        LocalBroadcastManager.getInstance(this).registerReceiver(persistenceReceiver, persistenceFilter);

        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction("co.zalsavik.coreirc.Broadcast.SEND_COMMAND");
        commandFilter.addAction("co.zalsavik.coreirc.Broadcast.SYSINFO_COMMAND");

        commandReceiver = new CommandReceiver(this, this);
        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver, commandFilter);

        IntentFilter messageFilter = new IntentFilter();
        messageFilter.addAction("co.zalsavik.coreirc.Broadcast.MESSAGE_RECEIVED");
        messageFilter.addAction("co.zalsavik.coreirc.Broadcast.DCC_SEND_REQUEST_ACCEPTED");
        messageFilter.addAction("co.zalsavik.coreirc.Broadcast.USER_SEND_MESSAGE");

        messageReceiver = new IrcBroadcastReceiver(this, 4);
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, messageFilter);

        IntentFilter notificationFilter = new IntentFilter();
        notificationFilter.addAction("co.zalsavik.coreirc.Broadcast.NOTIFICATION_DISMISSED");
        notificationFilter.addAction("co.zalsavik.coreirc.Broadcast.DCC_ABORT_TRANSFER");

        notificationReceiver = new IrcBroadcastReceiver(this, 5);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(
                notificationReceiver, notificationFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(notificationReceiver, notificationFilter);
        }
        // Registered with both the system and the local broadcast manager, so the same actions
        // arrive whether sent through a PendingIntent or in-process; onDestroy removes both
        // registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationReceiver, notificationFilter);

        IntentFilter sessionFilter = new IntentFilter();
        sessionFilter.addAction("co.zalsavik.coreirc.Broadcast.RESTORE_SESSIONS");
        sessionFilter.addAction("co.zalsavik.coreirc.Broadcast.CONNECT_SESSION");
        sessionFilter.addAction("co.zalsavik.coreirc.Broadcast.DISCONNECT_SESSION");

        sessionReceiver = new IrcBroadcastReceiver(this, 2);
        LocalBroadcastManager.getInstance(this).registerReceiver(sessionReceiver, sessionFilter);

        IntentFilter nowPlayingFilter = new IntentFilter();

        for (String str : (List<String>) IntentActions.musicActions)
        {
            nowPlayingFilter.addAction(str);
        }

        for (String str : (List<String>) IntentActions.sonyActions)
        {
            nowPlayingFilter.addAction(str);
        }

        // One filter collects the music-player actions from both lists plus the app's own
        // now-playing action, and one receiver handles them all.
        nowPlayingFilter.addAction("co.zalsavik.coreirc.Broadcast.Extras.NOW_PLAYING");

        nowPlayingReceiver = new ActionReceiver(1, this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            // Exported because these player broadcasts come from other apps, which a not-exported
            // receiver would not receive.
            registerReceiver(
                nowPlayingReceiver, nowPlayingFilter, Context.RECEIVER_EXPORTED);
        }
        else
        {
            registerReceiver(nowPlayingReceiver, nowPlayingFilter);
        }

        // Runs last, after the listeners are in place, and reads the saved channel map once at
        // start-up.
        loadNowPlayingChannels();
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key)
    {
        // Keys are matched ignoring case; any other key is not handled here, although
        // connectionTracker and messageNotifier receive the same change callback.
        if (key.equalsIgnoreCase("co.zalsavik.coreirc.preference.NowPlayingChannels"))
        {
            loadNowPlayingChannels();
        }
        else if (key.equalsIgnoreCase("co.zalsavik.coreirc.preference.EnableMessageStorage"))
        {
            // The listener is registered in onCreate before the store is built, so a change
            // arriving in between finds it null.
            if (messageStore != null)
            {
                boolean messageStorageEnabled = prefs.getBoolean(key, true);
                messageStore.enabled = messageStorageEnabled;
            }
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId)
    {
        // Each start clears the silence flag, so the group summary built just below is posted
        // again.
        notificationSilenced = false;

        Context context = getApplicationContext();
        // Display formats are reloaded on every start command, not only the first.
        DisplayFormats.load(context);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(
            Context.NOTIFICATION_SERVICE);

        // Notification channels exist from Android 8 on; creating a channel with an existing id
        // only updates its name and description, so repeating this on every start does not
        // duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel notificationChannel = new NotificationChannel(
                "co.zalsavik.coreirc.ConnectionManagerService.CONNECTION_MANAGER_CHANNEL",
                getString(R.string.app_name),
                NotificationManager.IMPORTANCE_LOW);

            String channelDescription =
                getString(R.string.coreirc_conn_mgr_channel_desc);
            notificationChannel.setDescription(channelDescription);

            notificationChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Zero connections selects the no-active-connection text; on Android 8 and later
        // buildNotification also posts the summary with id 2, separate from the foreground id 1
        // used here.
        Notification notification = buildNotification(0);
        startForeground(1, notification);

        // The load runs on the shared AsyncTask thread pool, off the main thread on which
        // onStartCommand is called.
        new DbLoadTask(7, this).
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // From Android 14 on, the service is not restarted after being killed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
        {
            return Service.START_NOT_STICKY;
        }
        else
        {
            return Service.START_STICKY;
        }
    }

    @Override
    public final void onDestroy()
    {
        AppUtils.closeDatabase(database);

        if (nowPlayingReceiver != null)
        {
            unregisterReceiver(nowPlayingReceiver);
        }

        if (sessionReceiver != null)
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                sessionReceiver);
        }

        if (commandReceiver != null)
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                commandReceiver);
        }

        if (messageReceiver != null)
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                messageReceiver);
        }

        if (persistenceReceiver != null)
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(
                persistenceReceiver);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
        {
            if (dismissFgsReceiver != null)
            {
                unregisterReceiver(dismissFgsReceiver);
            }
        }

        // Both registrations made in onCreate are undone, the system one first and then the local
        // one.
        if (notificationReceiver != null)
        {
            unregisterReceiver(notificationReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationReceiver);
        }

        if (disconnectReceiver != null)
        {
            unregisterReceiver(disconnectReceiver);
        }

        SharedPreferences defPrefs = getSharedPreferences(getPackageName() + "_preferences",
            Context.MODE_PRIVATE);
        // Removes the three listeners added in onCreate; it must use the same preferences file
        // name for the removal to match.
        defPrefs.unregisterOnSharedPreferenceChangeListener(this);
        defPrefs.unregisterOnSharedPreferenceChangeListener(connectionTracker);
        defPrefs.unregisterOnSharedPreferenceChangeListener(messageNotifier);

        super.onDestroy();
    }

    public final void connect(Network network)
    {
        // The tracker hears of the attempt before a server is chosen, so it is told even when the
        // method returns early below.
        connectionTracker.onConnect(network.id);
        ServerConfig server = selectServer(network);
        // selectServer returns null when the network has no servers; the user then sees a toast
        // and no thread starts.
        if (server == null)
        {
            Toast.makeText(this,
                getString(R.string.no_servers_configured, network.name),
                Toast.LENGTH_LONG).show();

            return;
        }

        IrcConnection conn = new IrcConnection();
        conn.networkId = network.id;
        conn.profile = network.identity;

        // conn is newly created, so these contains checks only prevent duplicates if
        // IrcConnection adds default listeners itself.
        if (connectionNotifier != null && !conn.connectionNotifiers.contains(connectionNotifier))
        {
            conn.connectionNotifiers.add(connectionNotifier);
        }

        IrcMessageHandler messageHandler = new IrcMessageHandler(this, network);
        SharedPreferences prefs = this.getSharedPreferences(
            getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // Every call registers a fresh handler as a preference listener on the default preferences
        // file.
        prefs.registerOnSharedPreferenceChangeListener(messageHandler);

        if (!conn.messageHandlers.contains(messageHandler))
            conn.messageHandlers.add(messageHandler);

        ReconnectThread thread = new ReconnectThread(this, server, conn, network);
        // Any earlier thread for this network id is replaced in the map and stopped.
        ReconnectThread replaced = connectionThreads.put(network.id, thread);
        if (replaced != null)
            replaced.stopped = true;
        // Started only after it is stored, so getSession can find this thread as soon as it begins
        // running.
        thread.start();
    }

    /**
     * Returns null when no thread is stored for the id or when the stored thread has no session
     * yet.
     */
    public final IrcConnection getSession(long networkId)
    {
        ReconnectThread reconnectThread = connectionThreads.get(networkId);
        IrcConnection sess = null;

        if (reconnectThread != null)
        {
            sess = reconnectThread.session;
        }

        return sess;
    }

    /**
     * Reuses a caller-supplied connection instead of building one; unlike connect it adds no
     * notifier or message handler, does not notify the tracker, and removes the previous map entry
     * without marking that thread stopped.
     */
    public static void startConnection(ConnectionManagerService cms, Network network,
        IrcConnection conn)
    {
        ServerConfig server = selectServer(network);
        if (server == null)
        {
            Toast.makeText(cms,
                cms.getString(R.string.no_servers_configured, network.name),
                Toast.LENGTH_LONG).show();

            return;
        }

        conn.networkId = network.id;
        conn.profile = network.identity;

        cms.connectionThreads.remove(network.id);
        ReconnectThread thread = new ReconnectThread(cms, server, conn, network);
        cms.connectionThreads.put(network.id, thread);
        thread.start();
    }

    public final int getConnectionCount()
    {
        int connectionCount = 0;

        // Iterates a copy of the map's values, so the map itself may change while the loop runs.
        Collection<ReconnectThread> conns = new ArrayList<>(connectionThreads.values());

        for (ReconnectThread conn : conns)
        {
            IrcConnection session = conn.session;
            // Threads without a session, or whose session is not connected, are not counted; for
            // example three stored threads with one connected session give 1.
            if (session != null && session.isConnected())
                connectionCount++;
        }

        return connectionCount;
    }

    /**
     * Does nothing for a null network. State 4 is tagged as a disconnect, and state 3 sends the
     * broadcast but is not passed to DisplayFormats.broadcastParsedMessage.
     */
    public static void broadcastConnectionState(Context context, int connectionState, String text,
        Network network)
    {
        if (network == null)
        {
            return;
        }

        // The intent carries only the network id and the state; the text travels in the parsed
        // message instead.
        Intent intent = new Intent("co.zalsavik.coreirc.Broadcast.CONNECTION_ESTABLISHED");
        intent.putExtra("networkId", network.id);
        intent.putExtra("connectionState", connectionState);

        // One Date supplies both the formatted time string and parsedTime, so the two always
        // agree.
        Date d = new Date();

        Message message = new Message();
        message.network = network;
        message.time = IrcDatabaseHelper.formatTimestamp(d);
        message.parsedTime = d;
        message.command = connectionState == 4
            ? "__CONNECTION_STATE_DISCONNECTED"
            : "__CONNECTION_STATE";
        message.body = text;

        // With a null context nothing is sent, although the message has already been built.
        if (context != null)
        {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            if (3 != connectionState)
            {
                DisplayFormats.broadcastParsedMessage(message, context);
            }
        }
    }

    /**
     * Gives the updated identity to every network that uses it, including live sessions.
     */
    public static void applyIdentityUpdate(ConnectionManagerService cms, long identityId, Identity identity)
    {
        // Networks match on the identity's id, so every network sharing that identity receives the
        // same new object.
        for (Network c : cms.connectionConfigs)
        {
            if (c.identity.id == identityId)
            {
                c.identity = identity;

                // Only networks that have a stored thread have a live session profile to update.
                if (cms.connectionThreads.containsKey(c.id))
                {
                    ReconnectThread t = cms.connectionThreads.get(c.id);
                    t.session.profile = identity;
                }
            }
        }
    }

    /**
     * Returns the prefix of the first member whose nick matches ignoring case; it is null when the
     * name is not a channel, the network has no connected session, the channel is absent from the
     * member map, or no nick matches.
     */
    public static String findMemberDisplayName(long networkId, ConnectionManagerService cms,
        String nick, String channelName)
    {
        String memberLine = null;

        if (AppUtils.isChannelName(channelName) &&
            cms.connectionThreads.containsKey(networkId))
        {
            IrcConnection conn = cms.getSession(networkId);

            if (conn != null && conn.isConnected())
            {
                HashMap<String, Set<ChannelMember>> membersMap = conn.channelMembers;

                // The channel lookup uses the map's exact key, so the name must match the stored
                // key's case.
                if (membersMap.containsKey(channelName))
                {
                    Set<ChannelMember> members = membersMap.get(channelName);
                    for (ChannelMember member : members)
                    {
                        if (member.nick.equalsIgnoreCase(nick))
                        {
                            memberLine = member.getPrefix();
                            break;
                        }
                    }
                }
            }
        }

        return memberLine;
    }

    /**
     * Returns null for a null context or when the proxy is off or incomplete; otherwise every
     * proxy field comes from the default preferences file.
     */
    public static ProxySettings loadProxySettings(Context context)
    {
        ProxySettings proxySettings = null;

        if (context != null)
        {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);

            boolean useProxy = prefs.getBoolean("co.zalsavik.coreirc.preference.UseProxy", false);
            String proxyHost = prefs.getString("co.zalsavik.coreirc.preference.ProxyHost", null);
            String proxyType = prefs.getString("co.zalsavik.coreirc.preference.ProxyType", "HTTP");
            String proxyPort = prefs.getString("co.zalsavik.coreirc.preference.ProxyPort", "");

            // An empty or non-numeric port fails to parse and stays 0, which disables the proxy
            // below; for example "8080" gives 8080, while "" or "abc" gives 0.
            int proxyPortNum = 0;
            try
            {
                proxyPortNum = Integer.parseInt(proxyPort);
            }
            catch (NumberFormatException ignored) {}

            String username = prefs.getString("co.zalsavik.coreirc.preference.ProxyUsername", null);
            String pwd = prefs.getString("co.zalsavik.coreirc.preference.ProxyPassword", null);

            // All three must hold or null is returned: proxying switched on, a non-blank host and
            // a port above zero.
            if (useProxy && !AppUtils.isStringBlank(proxyHost) && proxyPortNum > 0)
            {
                // The stored password is Base64 text of encrypted bytes; it is decoded, decrypted
                // with the app key store and read back as UTF-8.
                if (pwd != null)
                {
                    try
                    {
                        SharedPreferences securePrefs = context.getSharedPreferences(
                            "co.zalsavik.coreirc.AppSecurity", Context.MODE_PRIVATE);

                        byte[] pwdData = Base64.decode(pwd, Base64.NO_WRAP);

                        byte[] decrypted = AppUtils.decryptBytes(pwdData,
                            AppUtils.keyStore, securePrefs);

                        pwd = new String(decrypted, StandardCharsets.UTF_8.name());
                    }
                    catch (Exception ignored) {}
                }

                // Type, username and password are passed on as read, so a missing username stays
                // null.
                proxySettings = new ProxySettings(
                    proxyPortNum, proxyType, proxyHost, username, pwd);
            }
        }

        return proxySettings;
    }

    /**
     * Builds the foreground notification and returns it without posting it; on Android 8 and later
     * it also posts a group summary with id 2 unless notificationSilenced is set.
     */
    public final Notification buildNotification(int connectionCount)
    {
        Intent activityIntent = new Intent(this, MainActivity.class);

        // Android 12 and later require every PendingIntent to state its mutability;
        // FLAG_UPDATE_CURRENT refreshes an existing one for the same intent.
        int activityFlags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent activityAction = PendingIntent.getActivity(this,
            0, activityIntent, activityFlags);

        Intent disconnectIntent = new Intent("co.zalsavik.coreirc.Broadcast.DISCONNECT_ALL");

        // All three broadcasts use request code 0 but differ by action, so each gets its own
        // PendingIntent.
        PendingIntent disconnectAction = PendingIntent.getBroadcast(this,
            0, disconnectIntent, PendingIntent.FLAG_IMMUTABLE);

        Intent exitIntent = new Intent("co.zalsavik.coreirc.Broadcast.SERVICE_EXIT");

        // FLAG_CANCEL_CURRENT cancels any earlier exit PendingIntent and creates a new one on each
        // build.
        PendingIntent exitAction = PendingIntent.getBroadcast(this,
            0, exitIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);

        Intent dismissFgsNotificationIntent = new Intent(
            "co.zalsavik.coreirc.Broadcast.DISMISS_FGS_NOTIFICATION");

        String pkgName = this.getPackageName();
        // Restricting the intent to this package limits its delivery to this app's own receivers.
        dismissFgsNotificationIntent.setPackage(pkgName);

        PendingIntent dismissFgsNotificationDeleteIntent = PendingIntent.getBroadcast(this,
            0, dismissFgsNotificationIntent,
            PendingIntent.FLAG_IMMUTABLE);

        String notificationMessage = null;

        // Zero uses a fixed string; any other count selects a plural form and fills in the number,
        // so 1 and 3 may pick different forms.
        if (connectionCount == 0)
        {
            notificationMessage = getString(R.string.no_active_connection);
        }
        else
        {
            notificationMessage = getResources().getQuantityString(
                R.plurals.connections_summary, connectionCount, connectionCount);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationManagerCompat summaryNotificationManager =
                NotificationManagerCompat.from(this);

            NotificationCompat.Builder summaryNotificationBuilder = new NotificationCompat.Builder(this,
                "co.zalsavik.coreirc.ConnectionManagerService.CONNECTION_MANAGER_CHANNEL");

            summaryNotificationBuilder.setContentTitle(getString(R.string.app_name));
            summaryNotificationBuilder.setContentText(notificationMessage);
            summaryNotificationBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
            summaryNotificationBuilder.setSmallIcon(R.drawable.ic_notification);
            summaryNotificationBuilder.setPriority(Notification.PRIORITY_LOW);
            summaryNotificationBuilder.setOngoing(true);
            summaryNotificationBuilder.setGroupSummary(true);
            summaryNotificationBuilder.setGroup(
                "co.zalsavik.coreirc.ConnectionManagerService.CONNECTION_MANAGER_SERVICE_GROUP");

            // Silencing suppresses only the summary; the foreground notification below is built
            // and returned regardless.
            if (!notificationSilenced)
            {
                summaryNotificationManager.notify(
                    2,
                    summaryNotificationBuilder.build());
            }
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,
            "co.zalsavik.coreirc.ConnectionManagerService.CONNECTION_MANAGER_CHANNEL");
        notificationBuilder.setContentIntent(activityAction);
        notificationBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setContentText(notificationMessage);
        // The shared group key ties this notification to the summary posted above.
        notificationBuilder.setGroup("co.zalsavik.coreirc.ConnectionManagerService.CONNECTION_MANAGER_SERVICE_GROUP");
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setSmallIcon(R.drawable.ic_notification);
        notificationBuilder.setOngoing(true);

        notificationBuilder.addAction(android.R.drawable.ic_menu_close_clear_cancel,
            getString(R.string.disconnect), disconnectAction);

        notificationBuilder.addAction(R.drawable.ic_close,
            getString(R.string.exit), exitAction);

        // Swiping the notification away sends the dismiss broadcast.
        notificationBuilder.setDeleteIntent(dismissFgsNotificationDeleteIntent);

        Notification notification = notificationBuilder.build();
        return notification;
    }

    /**
     * Scans linearly and returns the first network with the given id, or null when none matches.
     */
    public final Network findConnectionConfig(long networkId)
    {
        Network network = null;

        for (Network cc : connectionConfigs)
        {
            if (cc.id == networkId)
            {
                network = cc;
                break;
            }
        }

        return network;
    }

    /**
     * Expects the network and its identity to be non-null. For servers A (default, no ssl) and B
     * (ssl), an identity that auto-identifies with SASL External gets B and any other identity
     * gets A; an empty server list gives null.
     */
    public static ServerConfig selectServer(Network network)
    {
        ServerConfig server = null;

        boolean saslExternal = network.identity.autoIdentify &&
            "SASL External".equalsIgnoreCase(network.identity.authType);

        // SASL External prefers a server with a client certificate, then the preferred
        // server, then the first one configured
        if (saslExternal)
        {
            // The first server with ssl set wins; authType was compared ignoring case.
            for (ServerConfig srv : (List<ServerConfig>) network.servers)
            {
                if (srv.ssl)
                {
                    server = srv;
                    break;
                }
            }
        }

        if (server == null)
        {
            for (ServerConfig srv : (List<ServerConfig>) network.servers)
            {
                if (srv.networkDefault)
                {
                    server = srv;
                    break;
                }
            }

            // With no default server the first in the list is used, and the size check yields null
            // for an empty list.
            if (server == null && network.servers.size() > 0)
            {
                server = (ServerConfig) network.servers.get(0);
            }
        }

        return server;
    }

    /**
     * A null or blank preference leaves the current map unchanged, so clearing the setting does
     * not empty it; otherwise Gson parses the JSON into a map from network id to channel names,
     * converting the string keys to Long, and malformed JSON throws from fromJson to the caller.
     */
    public final void loadNowPlayingChannels()
    {
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + "_preferences",
            Context.MODE_PRIVATE);

        String nowPlayingChannelsStr = sharedPreferences.getString(
            "co.zalsavik.coreirc.preference.NowPlayingChannels", null);

        if (!AppUtils.isStringBlank(nowPlayingChannelsStr))
        {
            Gson gson = new Gson();
            Type mapType = new NowPlayingChannelsType().getType();

            nowPlayingChannels = gson.fromJson(
                nowPlayingChannelsStr, mapType);
        }
    }
}
