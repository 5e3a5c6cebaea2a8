/*
 * Receives two local broadcasts. SEND_COMMAND takes a raw IRC line for a network, mirrors PRIVMSG
 * and NOTICE lines as a USER_SEND_MESSAGE broadcast when the session did not request echo-message,
 * then queues the line for sending on that network's single-thread executor. SYSINFO_COMMAND
 * starts a SysInfoTask that builds device information and sends it to a target. Lines for one
 * network therefore leave in the order they were received, while other networks are not blocked by
 * it.
 */
package app.dcc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import co.zalsavik.coreirc.service.ConnectionManagerService;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import members.ChannelMember;
import irc.message.Message;
import app.messages.IrcMessages;
import app.irc2.IrcConnection;
import i2.AppUtils;

public final class CommandReceiver extends BroadcastReceiver {

    /** One queue per network keeps its lines in order; a network still registering holds only its own. */
    public static final Map<Long, ExecutorService> sendQueues = new ConcurrentHashMap<>();
    public final ConnectionManagerService service;
    public final Context context;

    public CommandReceiver(ConnectionManagerService service, Context context) {
        super();
        this.service = service;
        this.context = context;
    }

    @Override
    public final void onReceive(Context ctx, Intent eventData) {
        final String action = eventData.getAction();
        if ("co.zalsavik.coreirc.Broadcast.SEND_COMMAND".equals(action)) {
            final String command = eventData.getStringExtra("message");
            // A missing networkId extra becomes -1; nothing is mirrored or sent when getSession
            // returns no session for it.
            final long networkId = eventData.getLongExtra("networkId", -1);

            final IrcConnection session = service.getSession(networkId);
            if (session != null) {
                boolean hasEcho;
                // The capability list is read while holding the session's lock so the check does
                // not race with other code that changes it under the same lock.
                synchronized (session.lock) {
                    hasEcho = AppUtils.listContainsIgnoreCase("echo-message", session.requestedCapabilities);
                }

                // Without server-side echo, outgoing messages are broadcast locally.
                if (!hasEcho) {
                    // The nickname is given a leading colon so the mirrored message carries a
                    // prefix shaped like one sent by a server; the colon is removed again below
                    // before the nick is extracted.
                    final String sender = String.format(":%s", session.nickname);
                    final Message message = IrcMessages.parseMessage(command);
                    message.prefix = sender;
                    // Only PRIVMSG and NOTICE are mirrored; any other command is just queued for
                    // sending.
                    if ("PRIVMSG".equalsIgnoreCase((String) message.command)
                      || "NOTICE".equalsIgnoreCase((String) message.command)) {
                        String prefix = (String) message.prefix;
                        String params = (String) message.params;
                        String target = null;
                        if (params != null) {
                            // The target is everything before the first space. For params "#chan
                            // :hello there" the target is "#chan" and the text after the colon is
                            // "hello there"; params with no space leave the target null.
                            final int separatorIndex = params.indexOf(' ');
                            if (separatorIndex > -1) {
                                target = params.substring(0, separatorIndex);
                                String text = params.substring(separatorIndex + 1);
                                if (text.startsWith(":")) {
                                    text = text.substring(1);
                                } else {
                                    final int textDelimIndex = text.indexOf(" :");
                                    if (textDelimIndex > -1) {
                                        final String startDelimiter = text.substring(0, textDelimIndex);
                                        final String endDelimiter = text.substring(textDelimIndex + 2);
                                    } else if (text.startsWith(":")) {
                                        text = text.substring(1);
                                    }
                                }
                            }
                        }

                        // For ":alice" this yields "alice"; a null or blank prefix yields null.
                        prefix = prefix != null && prefix.trim().length() > 0 ? prefix.substring(1) : null; // strip leading colon
                        final String senderNickname = ChannelMember.extractNick(prefix);
                        // The display name shown for the sender is looked up from the member list
                        // of the target, using the extracted nick.
                        final String senderPrefix = ConnectionManagerService.findMemberDisplayName(networkId, service, senderNickname, target);

                        // Broadcast the sent message locally.
                        Intent msgIntent = new Intent();
                        msgIntent.setAction("co.zalsavik.coreirc.Broadcast.USER_SEND_MESSAGE");
                        msgIntent.putExtra("networkId", networkId);
                        // The timestamp is taken when the broadcast is received, not when the line
                        // actually reaches the server.
                        msgIntent.putExtra("timestamp", (new Date()).getTime());
                        msgIntent.putExtra("nickname", session.nickname);
                        msgIntent.putExtra("senderPrefix", senderPrefix);
                        msgIntent.putExtra("serverHost", session.host);
                        msgIntent.putExtra("serverHostname", session.serverHostname);
                        msgIntent.putExtra("prefix", (String) message.prefix);
                        msgIntent.putExtra("senderPrefix", senderPrefix);
                        msgIntent.putExtra("command", (String) message.command);
                        msgIntent.putExtra("params", (String) message.params);
                        msgIntent.putExtra("target", target);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
                    }
                }
                // Queued whether or not a mirror was broadcast, but only when a session exists.
                SessionSendThread sender = new SessionSendThread(command, session);
                // computeIfAbsent on a ConcurrentHashMap creates the executor at most once per
                // network even when broadcasts arrive concurrently, so a single thread sends each
                // network's lines in order.
                sendQueues.computeIfAbsent(networkId, id -> Executors.newSingleThreadExecutor()).execute(sender);
            }

        } else if ("co.zalsavik.coreirc.Broadcast.SYSINFO_COMMAND".equals(action)) {
            final String cmd = eventData.getStringExtra("command");
            final String target = eventData.getStringExtra("target");
            final long networkId = eventData.getLongExtra("networkId", -1);
            // The request is dropped without any reply unless the networkId is positive and the
            // target is not blank.
            if (networkId > 0 && !AppUtils.isStringBlank(target)) {
                SysInfoTask sysInfoTask = new SysInfoTask(this, cmd, target, networkId);
                // Runs on the shared thread pool so gathering the information does not wait behind
                // other serial AsyncTasks.
                sysInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }
}
