/*
 * Turns the service's local broadcasts into work on the shared state of ConnectionManagerService:
 * its connection threads, network configs, DCC sessions and message notifier. onReceive first
 * picks a branch by the kind fixed at construction, then by the intent action; most branches hand
 * work to tasks on the thread-pool executor rather than doing it inline. Server and sent lines go
 * through toMessage, are queued in the message store and rebroadcast as PARSED_MESSAGE; received
 * lines then pass to onServerMessage, which feeds the notifier and turns DCC SEND offers into
 * requests for the activity. An accepted offer comes back to startDccReceive, which registers a
 * DccSession and starts its transfer thread. restoreSessions replays every connected session's
 * channels to the activity and ends with a FINISH broadcast.
 */
package app.dcc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import co.zalsavik.coreirc.service.ConnectionManagerService;

import app.irc.DisplayFormats;

import app.irc.DccSend;
import app.irc.FileTransfer;
import app.irc.Message;
import app.irc.Network;
import app.irc.receiver.AppTask;
import app.irc.receiver.UiRunnable;
import app.irc2.IrcConnection;
import app.storage.IrcDatabaseHelper;
import app.transfer.DccSession;
import i2.AppUtils;
import irc.message.CtcpMessage;
import irc.message.MessageSource;
import irc.message.NoticeMessage;
import irc.message.NumericMessage;
import irc.message.QuitMessage;
import irc.message.SimpleUserMessage;
import irc.message.UserInfoMessage;
import members.ChannelMember;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The service's receivers, by kind as ConnectionManagerService registers them: 0 DISCONNECT_ALL and
 * SERVICE_EXIT, 1 DISMISS_FGS_NOTIFICATION, 2 sessions, 3 network and identity persistence, 4 server
 * and sent messages, 5 DCC abort and notification dismissal.
 */
public final class IrcBroadcastReceiver extends BroadcastReceiver {
    /**
     * Every branch reads or changes state held on this service, so all instances built for it
     * share that state.
     */
    public final ConnectionManagerService service;
    /**
     * Chooses the branch of onReceive; a kind outside 0 to 5 makes the receiver do nothing.
     */
    public final int kind;

    public IrcBroadcastReceiver(ConnectionManagerService service, int kind) {
        super();
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (kind) {
            case 0:
                // Iterates a copy of the thread values, so changes to connectionThreads during the
                // loop do not disturb it; both actions stop every thread, and only SERVICE_EXIT
                // also stops the service.
                for (ReconnectThread thread : new ArrayList<>(service.connectionThreads.values())) {
                    stop(thread);
                }
                if ("co.zalsavik.coreirc.Broadcast.SERVICE_EXIT".equals(action)) {
                    service.stopSelf();
                }
                break;
            case 1:
                // A static flag, so it holds for the whole process rather than one receiver.
                ConnectionManagerService.notificationSilenced = true;
                break;
            case 2:
                if ("co.zalsavik.coreirc.Broadcast.CONNECT_SESSION".equals(action)) {
                    // A missing networkId extra gives -1, which LoadTask receives as is, with mode
                    // 0 for a network.
                    new LoadTask(this, intent.getLongExtra("networkId", -1), 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if ("co.zalsavik.coreirc.Broadcast.DISCONNECT_SESSION".equals(action)) {
                    // An unknown or missing id gives null from the map, and stop ignores null.
                    stop(service.connectionThreads.get(intent.getLongExtra("networkId", -1)));
                } else if ("co.zalsavik.coreirc.Broadcast.RESTORE_SESSIONS".equals(action)) {
                    restoreSessions();
                }
                break;
            case 3:
                if ("co.zalsavik.coreirc.Broadcast.NETWORK_PERSISTED".equals(action)) {
                    long networkId = intent.getLongExtra("networkId", -1);
                    Network network = service.findConnectionConfig(networkId);
                    if (network != null) {
                        // Syncing runs only when the persisted network is already among the
                        // service's configs.
                        new SyncTask(this, networkId, network).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else if ("co.zalsavik.coreirc.Broadcast.IDENTITY_PERSISTED".equals(action)) {
                    // Mode 1 of LoadTask loads an identity by its id.
                    new LoadTask(this, intent.getLongExtra("identityId", -1), 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if ("co.zalsavik.coreirc.Broadcast.IDENTITY_DELETED".equals(action)) {
                    new AppTask(this, 6, intent.getLongArrayExtra("ids")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else if ("co.zalsavik.coreirc.Broadcast.NETWORK_DELETED".equals(action)) {
                    long[] ids = intent.getLongArrayExtra("ids");
                    // A missing ids extra is treated as an empty array, so nothing is stopped or
                    // removed.
                    for (long id : ids == null ? new long[0] : ids) {
                        stop(service.connectionThreads.get(id));
                        Network network = service.findConnectionConfig(id);
                        if (network != null) {
                            // The config is dropped only after its thread has been told to stop.
                            service.connectionConfigs.remove(network);
                        }
                    }
                }
                break;
            case 4:
                if ("co.zalsavik.coreirc.Broadcast.MESSAGE_RECEIVED".equals(action)
                        || "co.zalsavik.coreirc.Broadcast.USER_SEND_MESSAGE".equals(action)) {
                    // A null message (no command extra) is neither stored nor broadcast, but a
                    // received line still reaches onServerMessage below.
                    Message message = toMessage(intent);
                    if (message != null) {
                        service.messageStore.enqueue(message);
                        DisplayFormats.broadcastParsedMessage(message, service);
                    }
                    // Sent messages are only stored and shown; only server lines are checked for
                    // notifications and DCC offers.
                    if ("co.zalsavik.coreirc.Broadcast.MESSAGE_RECEIVED".equals(action)) {
                        onServerMessage(intent);
                    }
                } else if ("co.zalsavik.coreirc.Broadcast.DCC_SEND_REQUEST_ACCEPTED".equals(action)) {
                    startDccReceive(intent);
                }
                break;
            case 5:
                if ("co.zalsavik.coreirc.Broadcast.DCC_ABORT_TRANSFER".equals(action)) {
                    long id = intent.getLongExtra("id", -1);
                    // Runs on the receiver's own thread rather than a task; an unknown id passes a
                    // null session with the id.
                    new UiRunnable(this, service.dccSessions.get(id), id, 1).run();
                } else if ("co.zalsavik.coreirc.Broadcast.NOTIFICATION_DISMISSED".equals(action)) {
                    int notificationId = intent.getIntExtra("notificationId", -1);
                    // All three notifier maps are keyed by the notification id and cleared
                    // together; a missing extra gives -1.
                    service.messageNotifier.activeIds.remove(notificationId);
                    service.messageNotifier.builders.remove(notificationId);
                    service.messageNotifier.notifications.remove(notificationId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stops the thread's reconnects and quits its session if it is connected. A network with no
     * thread gives null, which is skipped.
     */
    private void stop(ReconnectThread thread) {
        if (thread == null) {
            return;
        }
        // Setting the flag first keeps the thread from reconnecting once its session is quit.
        thread.stopped = true;
        // AppTask kind 5 gets the thread's session, even if that session is null.
        new AppTask(service, 5, thread.session).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * JOIN, NOTICE and PRIVMSG go to the message notifier; a CTCP DCC SEND offer is saved and
     * passed to the activity to accept.
     */
    public final void onServerMessage(Intent intent) {
        long networkId = intent.getLongExtra("networkId", -1);
        String nickname = intent.getStringExtra("nickname");
        String tags = intent.getStringExtra("tags");
        String prefix = intent.getStringExtra("prefix");
        String command = intent.getStringExtra("command");
        String params = intent.getStringExtra("params");
        // A missing timestamp extra falls back to the current time.
        long time = intent.getLongExtra("timestamp", System.currentTimeMillis());

        MessageSource source;
        CtcpMessage ctcp = null;
        if ("JOIN".equalsIgnoreCase(command)) {
            UserInfoMessage m = new UserInfoMessage(tags, prefix, command, params);
            m.time = time;
            source = m;
        } else if ("NOTICE".equalsIgnoreCase(command)) {
            SimpleUserMessage m = new SimpleUserMessage(tags, prefix, command, params);
            m.time = time;
            source = m;
        } else if ("PRIVMSG".equalsIgnoreCase(command)) {
            ctcp = new CtcpMessage(tags, prefix, command, params);
            ctcp.time = time;
            source = ctcp;
        } else {
            // Any command other than JOIN, NOTICE or PRIVMSG ends here, before the notifier and
            // the DCC check.
            return;
        }

        // The notifier is called only when the nickname, the message target and its text are all
        // present.
        if (nickname != null && source.getTarget() != null && source.getText() != null) {
            MessageNotifier notifier = service.messageNotifier;
            if (!notifier.ruleSets.containsKey(networkId)) {
                // Rule sets are loaded for a network the first time one of its messages arrives.
                notifier.loadRuleSets(networkId);
            }
            notifier.notifyMessage(networkId, nickname, source);
        }

        // Only a PRIVMSG can set ctcp, so DCC offers are looked for only in CTCP DCC private
        // messages.
        if (ctcp != null && ctcp.text != null && ctcp.isCtcp() && "DCC".equalsIgnoreCase(ctcp.getCommand())) {
            DccSend offer = DccSend.parse(ctcp.getText());
            Network network = service.findConnectionConfig(networkId);
            // Offers that are not SEND, lack a filename, give a port of zero or below, or come
            // from an unknown network are dropped.
            if (!"SEND".equalsIgnoreCase(offer.dccType) || offer.filename == null || offer.port <= 0 || network == null) {
                return;
            }
            String downloadPath = PreferenceManager.getDefaultSharedPreferences(service)
                    .getString("co.zalsavik.coreirc.preference.DefaultDownloadPath", null);
            FileTransfer transfer = new FileTransfer();
            transfer.network = network;
            // Without the download path preference, files go to a Download folder under the
            // external storage root.
            transfer.downloadPath = downloadPath != null ? downloadPath
                    : String.format("%s/Download", AppUtils.getExternalStorageRoot(service));
            // getName keeps only the last path part, so an offered "a/b/file.txt" is saved as
            // "file.txt".
            transfer.filename = new File(offer.filename).getName();
            // A leading colon on the prefix is removed; a null prefix stays null.
            transfer.sender = prefix != null && prefix.startsWith(":") ? prefix.substring(1) : prefix;
            transfer.ipAddress = toDottedAddress(offer.ip);
            transfer.port = offer.port;
            transfer.size = offer.size;
            transfer.incoming = true;
            transfer.started = new Date();
            // Both the dotted address in the transfer and the raw numeric address are passed on.
            new DccSendRequestTask(service, transfer, false, networkId, offer.ip)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Starts receiving an accepted DCC SEND offer into the download path.
     */
    public final void startDccReceive(Intent intent) {
        DccSession session = new DccSession();
        session.id = intent.getLongExtra("id", -1);
        session.networkId = intent.getLongExtra("networkId", -1);
        session.nick = ChannelMember.extractNick(intent.getStringExtra("sender"));
        session.host = toDottedAddress(intent.getLongExtra("ip", 0));
        session.port = intent.getIntExtra("port", 0);
        session.fileSize = intent.getLongExtra("size", 0);
        session.filePath = new File(intent.getStringExtra("downloadPath"),
                intent.getStringExtra("filename")).getAbsolutePath();
        session.listeners.add(service.dccNotifier);
        // The session is registered under its id in both maps before the thread starts, so an
        // abort by id can find it.
        service.dccSessions.put(session.id, session);
        service.transferNetworkIds.put(session.id, session.networkId);

        DccTransferThread thread = new DccTransferThread(session);
        // The flag is set before start so the thread runs in receive mode from its first step.
        thread.receiving = true;
        thread.start();
    }

    /**
     * A DCC address, an unsigned 32-bit number in network order, as dotted IPv4 text.
     */
    public static String toDottedAddress(long ip) {
        return ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + (ip & 0xFF);
    }

    /**
     * Sends the joined channels of every connected session to the activity, then FINISH.
     */
    public final void restoreSessions() {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(service);
        // Iterates a copy of the map, so threads added or removed meanwhile do not disturb the
        // loop.
        for (Map.Entry<Long, ReconnectThread> entry : new HashMap<>(service.connectionThreads).entrySet()) {
            IrcConnection session = entry.getValue().session;
            // Threads without a session or with a disconnected one send nothing.
            if (session == null || !session.isConnected()) {
                continue;
            }
            // The session's lock is held while its channel lists, members, names and topics are
            // read together.
            synchronized (session.lock) {
                for (Object channel : session.joinedChannels) {
                    String lcChannelName = (String) channel;
                    Set<ChannelMember> members = (Set<ChannelMember>) session.channelMembers.get(lcChannelName);
                    ArrayList<String> names = new ArrayList<>();
                    if (members != null) {
                        for (ChannelMember member : members) {
                            names.add(member.toString());
                        }
                    }
                    String channelName = (String) session.channelNames.get(lcChannelName);
                    Intent restore = new Intent("co.zalsavik.coreirc.Broadcast.RESTORE_SESSION_CHANNELS");
                    restore.putExtra("networkId", entry.getKey().longValue());
                    // Falls back to the lower-case key when no display name is recorded.
                    restore.putExtra("channelName", channelName != null ? channelName : lcChannelName);
                    restore.putExtra("lcChannelName", lcChannelName);
                    restore.putExtra("topic", (String) session.channelTopics.get(lcChannelName));
                    // A channel with no member set sends an empty array.
                    restore.putExtra("members", names.toArray(new String[0]));
                    broadcasts.sendBroadcast(restore);
                }
            }
        }
        // Sent after all channel broadcasts, and also when no session is connected.
        broadcasts.sendBroadcast(new Intent("co.zalsavik.coreirc.Broadcast.FINISH_RESTORE_SESSION_CHANNELS"));
    }

    /**
     * Builds the stored and displayed message from MESSAGE_RECEIVED or USER_SEND_MESSAGE extras.
     */
    public final Message toMessage(Intent intent) {
        long networkId = intent.getLongExtra("networkId", -1);
        Network network = service.findConnectionConfig(networkId);
        String tags = intent.getStringExtra("tags");
        String prefix = intent.getStringExtra("prefix");
        String command = intent.getStringExtra("command");
        String params = intent.getStringExtra("params");
        String nickname = intent.getStringExtra("nickname");
        String serverHost = intent.getStringExtra("serverHost");
        String serverHostname = intent.getStringExtra("serverHostname");
        // The same instant is kept both as a Date and as the formatted string stored on the
        // message.
        Date parsedTime = new Date(intent.getLongExtra("timestamp", System.currentTimeMillis()));
        String time = IrcDatabaseHelper.formatTimestamp(parsedTime);
        // No command means no message; every later branch assumes a command.
        if (command == null) {
            return null;
        }

        Message message;
        if ("PRIVMSG".equalsIgnoreCase(command)) {
            CtcpMessage m = new CtcpMessage(tags, prefix, command, params);
            message = Message.fromUserMessage(m, time, parsedTime, serverHost, serverHostname, nickname, network);
            if (m.text != null && m.isCtcp()) {
                message.isCtcp = true;
                message.ctcpType = m.getCommand();
            }
        } else if ("NOTICE".equalsIgnoreCase(command) && params != null && params.indexOf(' ') > -1) {
            message = Message.fromUserMessage(new SimpleUserMessage(tags, prefix, command, params),
                    time, parsedTime, serverHost, serverHostname, nickname, network);
        } else if ("QUIT".equalsIgnoreCase(command)) {
            message = Message.fromQuitMessage(new QuitMessage(tags, prefix, command, params),
                    time, parsedTime, serverHost, serverHostname, nickname, network);
        } else {
            message = null;
            // A positive nCommand extra marks a numeric reply; zero or missing skips straight to
            // the fallback.
            int numeric = intent.getIntExtra("nCommand", 0);
            if (numeric > 0) {
                try {
                    // A reply starts with our own nick; the topic replies 332 and 333 name the channel next.
                    NumericMessage m = new NumericMessage(0, tags, prefix, command, params);
                    message = Message.fromPrefixedNumericMessage(m, time, parsedTime, serverHost, serverHostname, nickname, network);
                    message.sender = ChannelMember.extractNick(prefix);
                    if (numeric == 332 || numeric == 333) {
                        // With m.text "#chan :Topic here", space is 5, the target is "#chan" and
                        // the body starts after the colon, giving "Topic here".
                        int space = m.text.indexOf(' ');
                        message.target = m.text.substring(0, space);
                        message.body = m.text.substring(space + (m.text.startsWith(":", space + 1) ? 2 : 1));
                        if (numeric == 333) {
                            String[] setBy = message.body.split(" ");
                            message.sender = ChannelMember.extractNick(setBy[0]);
                            // The second field is in seconds and is multiplied by 1000 for Date:
                            // "setter 60" gives 60000 ms, formatted for the locale.
                            message.body = DateFormat.getDateTimeInstance().format(new Date(Long.parseLong(setBy[1]) * 1000));
                        }
                    }
                } catch (RuntimeException ignored) {
                    // Text with no space, a 333 body without a second field, or a non-numeric time
                    // throws here and falls back to the notice form.
                    message = null;
                }
            }
            if (message == null) {
                // Every other command, and any numeric that failed above, is built as a notice.
                message = Message.fromNoticeMessage(new NoticeMessage(tags, prefix, command, params),
                        time, parsedTime, serverHost, serverHostname, nickname, network);
                if (params != null && params.length() > 0) {
                    String first = params.split(" ")[0];
                    // The first word of params is the target, with a leading colon removed.
                    message.target = first.startsWith(":") ? first.substring(1) : first;
                    // The body is what follows the target: JOIN has none, NICK names the new nick
                    // only, KICK names the kicked nick before the reason.
                    int space = params.startsWith(":") ? -1 : params.indexOf(' ');
                    // With params "#chan :hello", space is 5, rest is ":hello" and the body
                    // becomes "hello"; params starting with a colon give no rest.
                    String rest = space > -1 ? params.substring(space + 1) : null;
                    if ("NICK".equalsIgnoreCase(command) || "ERROR".equalsIgnoreCase(command)) {
                        // NICK and ERROR lose their target and keep the body that
                        // fromNoticeMessage set.
                        message.target = null;
                    } else {
                        message.body = rest != null && rest.startsWith(":") ? rest.substring(1) : rest;
                    }
                    if ("KICK".equalsIgnoreCase(command) && message.body != null) {
                        message.fallbackTarget = message.target;
                        space = message.body.indexOf(' ');
                        message.target = space > -1 ? message.body.substring(0, space) : message.body;
                        // With params "#chan bob :bye", the channel moves to fallbackTarget, the
                        // target becomes "bob" and the body "bye"; a body with no space leaves the
                        // body null.
                        message.body = space > -1 ? message.body.substring(space + (message.body.startsWith(":", space + 1) ? 2 : 1)) : null;
                    }
                }
            }
        }

        // A senderPrefix extra wins; otherwise the member's display name is looked up only when
        // both sender and target are known.
        if (intent.hasExtra("senderPrefix")) {
            message.senderPrefix = intent.getStringExtra("senderPrefix");
        } else if (message.sender != null && message.target != null) {
            message.senderPrefix = ConnectionManagerService.findMemberDisplayName(networkId, service, message.sender, message.target);
        }
        return message;
    }
}
