package app.irc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import app.ui.lists.ChannelListAdapter;
import app.ui.lists.ChatPagerAdapter;
import app.irc3.JoinRequest;
import app.ui.ChannelListFragment;
import app.messages.IrcMessages;
import members.ChannelMember;
import irc.message.ChannelListMessage;
import irc.message.MonitorMessage;
import app.irc.DisplayFormats;
import app.irc.Message;
import app.irc.Network;
import app.irc.SortComparator;
import app.irc.TimedList;
import app.irc.Channel;
import sorting.SortingComparator;
import i2.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class IrcBroadcastReceiver extends BroadcastReceiver {

    public final MainActivity activity;

    public final int type;

    /**
     * @param type the broadcast receiver type
     */
    public IrcBroadcastReceiver(MainActivity mainActivity, int type) {
        this.type = type;
        activity = mainActivity;
    }

    /**
     * Handles the service broadcasts for {@link MainActivity}.
     * The receiver type selects which group of broadcast actions is handled.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (type) {
            case 0:
                String action = intent.getAction();
                if ("co.zalsavik.coreirc.Broadcast.SERVICE_EXIT".equalsIgnoreCase(action)) {
                    activity.finish();
                }
                break;

            case 1:
                action = intent.getAction();
                if ("co.zalsavik.coreirc.Broadcast.CONNECTION_ESTABLISHED".equalsIgnoreCase(action)) {
                    int readyState = intent.getIntExtra(
                            "connectionState", -1
                    );
                    long networkId = intent.getLongExtra(
                            "networkId", -1
                    );

                    // retrieve reference to the specified network
                    final Network network = activity.findNetwork(networkId);
                    if (network == null) {
                        break;
                    } else {
                        // update nav menu item to match connection state
                        NavigationView navigationView = activity.findViewById(
                                R.id.nav_view
                        );
                        Menu menu = navigationView.getMenu();
                        MenuItem targetMenuItem = menu.findItem((int) networkId);
                        if (targetMenuItem != null) {
                            targetMenuItem.setChecked(
                                    (2 == readyState
                                    || 3 == readyState)
                            );
                            // use appropriate nav menu item icon
                            int drawableId;
                            switch (readyState) {
                                case 1:
                                    drawableId = R.drawable.ic_connecting;
                                    break;
                                case 2:
                                case 3:
                                    drawableId = R.drawable.ic_connected;
                                    break;
                                case 5:
                                    drawableId = R.drawable.ic_connection_failed;
                                    break;
                                default:
                                    drawableId = R.drawable.ic_disconnected;
                                    break;
                            }
                            targetMenuItem.setIcon(drawableId);
                        }

                        HashMap<Long, Boolean> connectedNetworks = activity.connectedNetworks;
                        if (2 == readyState || 3 == readyState) {
                            connectedNetworks.put(networkId, true);
                        } else { // other state
                            connectedNetworks.put(networkId, false);
                        }

                        // update the current nav menu items list
                        activity.updateMenuItems(networkId);

                        if ((4 == readyState
                                || 5 == readyState)
                                && activity.membersByChannel.containsKey(networkId)) {
                            // remove all members from members list on network
                            Map<String, Set<ChannelMember>> members =
                                    activity.membersByChannel.get(networkId);
                            Set<String> channels = members.keySet();
                            for (String channel : channels) {
                                Set<ChannelMember> channelMembers =
                                        members.get(channel.toLowerCase());
                                channelMembers.clear();
                            }
                        }

                        if ((3 == readyState)
                                && activity.pagerAdapters.containsKey(networkId)) {
                            // automatically join previously joined channels on sync
                            ChatPagerAdapter adapter = activity.pagerAdapters.get(networkId);
                            List<String> channelTabs = new ArrayList<>();
                            if (adapter.pageTitles != null) {
                                for (String channel : adapter.pageTitles) {
                                    if (AppUtils.isChannelName(channel)) {
                                        channelTabs.add(channel);
                                    }
                                }
                            }
                            for (String channel : channelTabs) {
                                // restore session channel
                                JoinRequest joinRequest = new JoinRequest(channel);
                                IrcMessages.sendCommand(
                                        joinRequest, networkId, activity
                                );
                            }
                        }
                    }
                } else if ("co.zalsavik.coreirc.Broadcast.DCC_SEND_REQUEST_RECEIVED".equalsIgnoreCase(action)) {
                    String senderString = intent.getStringExtra("sender");
                    String filename = intent.getStringExtra("filename");
                    long filesize = intent.getLongExtra("size", -1);

                    String nick = ChannelMember.extractNick(senderString);
                    String host = null;
                    if (senderString != null) {
                        int indexOfBang = senderString.indexOf('!');
                        if (indexOfBang > -1) {
                            host = senderString.substring(indexOfBang + 1);
                        }
                    }
                    // determine message to display in the dialog
                    String message;
                    if (AppUtils.isStringBlank(host)) {
                        message = activity.getString(R.string.sender_wants_to_send_file, nick);
                    } else {
                        message = activity.getString(R.string.sender_host_wants_to_send_file, nick, host);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.incoming_file_transfer);

                    View customView = activity.getLayoutInflater().inflate(
                            R.layout.dialog_dcc_send_accept, null, false
                    );
                    builder.setView(customView);

                    DialogClickListener okListener = new DialogClickListener(
                            this, 0, intent
                    );
                    builder.setPositiveButton(R.string.accept, okListener);
                    builder.setNegativeButton(R.string.ignore, null);
                    builder.setCancelable(false);

                    AlertDialog appDialog = builder.create();
                    appDialog.show();

                    TextView summary = appDialog.findViewById(
                            R.id.dcc_send_accept_summary
                    );
                    summary.setText(message);

                    TextView filenameView = appDialog.findViewById(
                            R.id.dcc_send_accept_filename
                    );
                    filenameView.setText(filename);

                    TextView filesizeView = appDialog.findViewById(
                            R.id.dcc_send_accept_filesize
                    );
                    filesizeView.setText(AppUtils.formatFileSize(filesize, false));
                } else if ("co.zalsavik.coreirc.Broadcast.MESSAGE_RECEIVED".equalsIgnoreCase(action)) {
                    int nCommand = intent.getIntExtra("nCommand", 0);
                    long networkId = intent.getLongExtra("networkId", -1);
                    String nickname = intent.getStringExtra("nickname");
                    String serverHostname = intent.getStringExtra("serverHostname");
                    String tags = intent.getStringExtra("tags");
                    String prefix = intent.getStringExtra("prefix");
                    String command = intent.getStringExtra("command");
                    String params = intent.getStringExtra("params");

                    // retrieve reference to the specified network
                    Network network = activity.findNetwork(networkId);

                    // 'PING' and the ignored numerics are not handled here
                    if (network != null
                            && !"PING".equalsIgnoreCase(command)
                            && !MainActivity.namesEndCodes.contains(nCommand)) {
                        if (353 == nCommand) { // RPL_NAMREPLY
                            if (!AppUtils.isStringBlank(tags)) IrcMessages.parseTags(tags);

                            String mode = null;
                            String channel = null;

                            int spaceIndex = params.indexOf(' ');
                            String rest;
                            if (spaceIndex > -1) { // first parameter skipped
                                rest = params.substring(spaceIndex + 1);
                            } else {
                                rest = params;
                            }

                            // scan for the next space delimiter [= *]
                            spaceIndex = rest.indexOf(' ');
                            if (spaceIndex > -1) {
                                mode = rest.substring(0, spaceIndex);
                                mode.charAt(0); // the mode character
                                rest = rest.substring(spaceIndex + 1);
                            }

                            // scan for the next space delimiter [= <channel>]
                            spaceIndex = rest.indexOf(' ');
                            if (spaceIndex > -1) {
                                channel = rest.substring(0, spaceIndex);
                                rest = rest.substring(spaceIndex + 1);
                            }

                            if (rest.startsWith(":")) {
                                rest = rest.substring(1);
                            }
                            List<String> members = Arrays.asList(rest.split(" "));
                            List<ChannelMember> usableMembers = new ArrayList<>(
                                    members.size()
                            );
                            for (String member : members) {
                                ChannelMember channelMember = ChannelMember.parse(member);
                                usableMembers.add(channelMember);
                            }
                            // add detected channel members to members list
                            MainActivity.addChannelMembers(
                                    activity, networkId, channel, usableMembers
                            );
                        } else if (MonitorMessage.MONITOR_CODES.contains(nCommand)) {
                            // 730: monitored nicks online, 731: monitored nicks offline
                            View baseView = activity.findViewById(R.id.content_frame);

                            MonitorMessage monitorMessage = new MonitorMessage(
                                    tags, prefix, command, params
                            );

                            int nicksCount = 0;
                            if (monitorMessage.nicks != null) {
                                nicksCount = monitorMessage.nicks.size();
                            }
                            if (nicksCount > 0) {
                                String message = "";
                                String nicksMessage = AppUtils.joinWithAnd(activity, monitorMessage.nicks);
                                if (731 == nCommand) { // offline
                                    message = activity.getString(
                                            R.string.targets_offline, nicksMessage
                                    );
                                } else if (730 == nCommand) { // online
                                    message = activity.getResources().getQuantityString(
                                            R.plurals.targets_online, nicksCount, nicksMessage
                                    );
                                }
                                // display either ONLINE or OFFLINE status for nick
                                Snackbar.make(
                                        baseView, message, Snackbar.LENGTH_LONG
                                ).show();
                            }
                        } else if (ChannelListMessage.LIST_CODES.contains(nCommand)) {
                            // channel list numerics

                            // collect the corresponding fragment
                            ChannelListFragment fragment = null;

                            String networkName = network.name;
                            HashMap<Long, ChannelListFragment> fragments = activity.channelListFragments;
                            if (!fragments.containsKey(networkId)) {
                                try {
                                    Class<ChannelListFragment> fragmentClass = ChannelListFragment.class;
                                    ChannelListFragment channelListFragment = fragmentClass.newInstance();
                                    fragment = channelListFragment;
                                    fragment.networkId = networkId;
                                    fragment.networkName = networkName;

                                    // attempt to obtain cached channel list entries
                                    ArrayList<Channel> entries;
                                    HashMap<Long, TimedList> lists = activity.channelListCache;
                                    if (lists.containsKey(networkId)) {
                                        TimedList timedList = lists.get(networkId);
                                        entries = timedList.entries;
                                    } else {
                                        entries = new ArrayList<>();
                                    }

                                    ChannelListAdapter channelListAdapter = new ChannelListAdapter(
                                            networkId, entries
                                    );
                                    channelListAdapter.selectionListener = fragment;
                                    channelListAdapter.callback = fragment;
                                    fragment.channelAdapter = channelListAdapter;

                                    if (fragment.channelRecyclerView != null) {
                                        if (fragment.channelRecyclerView.getAdapter() != channelListAdapter) {
                                            fragment.channelRecyclerView.setAdapter(fragment.channelAdapter);
                                        }
                                    }

                                    if (fragment.channelAdapter != null) {
                                        fragment.channelAdapter.applyFilter();
                                        SortComparator comparator = new SortComparator("ASC", 1);
                                        fragment.channelAdapter.comparator = comparator;
                                        Collections.sort(fragment.channelAdapter.filtered, comparator);
                                        fragment.channelAdapter.notifyDataSetChanged();
                                    }

                                    // preserve reference to the fragment instance
                                    fragments.put(networkId, fragment);
                                    activity.showFragment(channelListFragment, true);
                                } catch (Exception e) {
                                    // fragment creation failures are ignored
                                }
                            } else {
                                fragment = fragments.get(networkId);
                            }
                            // end create fragment if required
                            switch (nCommand) {
                                case 321: { // RPL_LISTSTART
                                    // create a new cached list instance
                                    HashMap<Long, TimedList> cachedLists =
                                            activity.channelListCache;
                                    cachedLists.put(networkId, new TimedList());

                                    String name = network.name; // network or group name

                                    fragment.setFetching(true);
                                    if (fragment.channelAdapter == null) {
                                        fragment.channelAdapter = new ChannelListAdapter(networkId);
                                        if (fragment.channelRecyclerView != null) {
                                            fragment.channelRecyclerView.setAdapter(fragment.channelAdapter);
                                        }
                                    }

                                    fragment.setNetwork(networkId, name);
                                    break;
                                }

                                case 322: { // RPL_LIST
                                    ChannelListMessage channelListMessage = new ChannelListMessage(
                                            tags, prefix, command, params
                                    );

                                    // add parsed content to channel list adapter
                                    Channel channel = new Channel();
                                    channel.name = channelListMessage.channel;
                                    channel.topic = channelListMessage.topic; // optional
                                    channel.userCount = channelListMessage.userCount; // optional
                                    channel.modes = channelListMessage.modes;

                                    // update cache with new entries
                                    HashMap<Long, TimedList> cachedMaps =
                                            activity.channelListCache;
                                    if (cachedMaps.get(networkId) == null) {
                                        cachedMaps.put(networkId, new TimedList());
                                    }
                                    List<Channel> cachedEntries;
                                    TimedList timedList = cachedMaps.get(networkId);
                                    if (timedList.entries == null) {
                                        timedList.entries = new ArrayList<>();
                                    }
                                    cachedEntries = timedList.entries;
                                    if (!cachedEntries.contains(channel)) {
                                        cachedEntries.add(channel);
                                        timedList.created = new Date();
                                    }

                                    String name = network.name; // network or group name

                                    fragment.setFetching(true);
                                    fragment.setNetwork(networkId, name);

                                    // update lists if necessary
                                    if (fragment.channelAdapter != null) {
                                        ChannelListAdapter.addOrUpdate(channel, fragment.channelAdapter.all);
                                        if (ChannelListAdapter.addOrUpdate(channel, fragment.channelAdapter.filtered)) {
                                            fragment.channelAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    break;
                                }

                                case 323: { // RPL_LISTEND
                                    HashMap<Long, TimedList> cachedMaps =
                                            activity.channelListCache;
                                    if (cachedMaps.containsKey(networkId)) {
                                        Date now = new Date();

                                        TimedList cached = cachedMaps.get(networkId);
                                        cached.created = new Date();

                                        fragment.lastUpdatedDate = now;
                                        if (fragment.lastUpdatedView != null) {
                                            String datestr = AppUtils.shortDateFormat.format(now);
                                            String finalstr = activity.getString(
                                                    R.string.updated_date, datestr
                                            );
                                            fragment.lastUpdatedView.setText(finalstr);
                                        }
                                    }

                                    String name = network.name; // network or group name

                                    fragment.setNetwork(networkId, name);
                                    fragment.setFetching(false);
                                    fragment.updateNoResultsView();
                                    fragment.updateTitle();

                                    if (fragment.channelAdapter != null) {
                                        fragment.channelAdapter.applyFilter();
                                        SortComparator comparator = new SortComparator("ASC", 1);
                                        fragment.channelAdapter.comparator = comparator;
                                        Collections.sort(fragment.channelAdapter.filtered, comparator);
                                        fragment.channelAdapter.notifyDataSetChanged();
                                    }
                                    break;
                                }

                                default:
                                    break;
                            }
                        } else if (332 == nCommand) { // RPL_TOPIC
                            if (!AppUtils.isStringBlank(tags)) IrcMessages.parseTags(tags);

                            String topic = null;
                            String channel = null;

                            int spaceIndex = params.indexOf(' ');
                            String rest;
                            if (spaceIndex > -1) { // first parameter skipped
                                rest = params.substring(spaceIndex + 1);
                            } else {
                                rest = params;
                            }

                            // scan for the next space delimiter [= <channel>]
                            spaceIndex = rest.indexOf(' ');
                            if (spaceIndex > -1) {
                                channel = rest.substring(0, spaceIndex);
                                topic = rest.substring(spaceIndex + 2);
                            }
                            // update the channel topic
                            activity.setTopic(networkId, channel, DisplayFormats.stripFormatting(topic));
                        } else if ("TOPIC".equalsIgnoreCase(command)) {
                            if (!AppUtils.isStringBlank(tags)) IrcMessages.parseTags(tags);

                            String topic = null;
                            String channel = null;

                            int spaceIndex = params.indexOf(' ');
                            String firstParam;
                            if (spaceIndex > -1) {
                                firstParam = params.substring(0, spaceIndex);
                                topic = params.substring(spaceIndex + 2); // skip the ' :'
                            } else { // neither channel nor topic without a delimiter
                                firstParam = null;
                            }

                            channel = firstParam;
                            // update the channel topic
                            activity.setTopic(networkId, channel, DisplayFormats.stripFormatting(topic));
                        } else {
                            if ("JOIN".equalsIgnoreCase(command)) {
                                if (!AppUtils.isStringBlank(tags)) IrcMessages.parseTags(tags);

                                String channelName = null;
                                String nick = null;

                                int spaceIndex = params.indexOf(' ');
                                if (spaceIndex > -1) { // extended JOIN
                                    channelName = params.substring(0, spaceIndex);
                                    nick = params.substring(spaceIndex + 1);

                                    spaceIndex = nick.indexOf(' ');
                                    String flags = nick.substring(0, spaceIndex);
                                    String realName = nick.substring(spaceIndex + 1);
                                    if (realName.startsWith(":")) {
                                        realName = realName.substring(1);
                                    }
                                } else if (params.startsWith(":")) { // normal JOIN
                                    channelName = params.substring(1);
                                } else {
                                    channelName = params;
                                }
                                nick = prefix != null
                                        && prefix.trim().length() > 0
                                            ? prefix.substring(1) : null;
                                // extract nick from prefix
                                nick = ChannelMember.extractNick(nick); // only a nick

                                if (nickname.equalsIgnoreCase(nick)) {
                                    // open a channel locally if 'us'
                                    activity.openChannel(networkId, channelName, true);
                                } else {
                                    // ensure that the specified user is a member on the channel
                                    List<ChannelMember> members = Arrays.asList(new ChannelMember(nick));
                                    MainActivity.addChannelMembers(activity, networkId, channelName, members);
                                }
                            } else if ("PART".equalsIgnoreCase(command)) {
                                if (!AppUtils.isStringBlank(tags)) IrcMessages.parseTags(tags);

                                String nick = null,
                                        channel = null,
                                        message; // optional

                                int spaceIndex = params.indexOf(' ');
                                if (spaceIndex > -1) {
                                    channel = params.substring(0, spaceIndex);
                                    message = params.substring(spaceIndex + 2);
                                } else {
                                    channel = params.startsWith(":") ? params.substring(1) : params;
                                }
                                nick = prefix != null
                                        && prefix.trim().length() > 0
                                        ? prefix.substring(1) : null;
                                // extract nick from prefix
                                nick = ChannelMember.extractNick(nick); // only a nick

                                // update the channel members list
                                List<String> channels = Arrays.asList(channel);
                                MainActivity.removeChannelMembers(activity, networkId, nick, channels);
                            } else if ("PRIVMSG".equalsIgnoreCase(command)) {
                                // :nick!username@host PRIVMSG <target> :<message>
                                if (!AppUtils.isStringBlank(tags)) IrcMessages.parseTags(tags);

                                // parse the actual message from params
                                String target = null;

                                String message = null;
                                if (params != null) {
                                    int spaceIndex = params.indexOf(' ');
                                    if (spaceIndex > -1) {
                                        target = params.substring(0, spaceIndex);
                                        // curtail 'target' from the message 'params' string
                                        message = params.substring(spaceIndex + 1);

                                        if (message.startsWith(":")) {
                                            message = message.substring(1);
                                        } else {
                                            int actualMessageStartIndex = message.indexOf(" :");
                                            if (actualMessageStartIndex > -1) {
                                                message = message.substring(actualMessageStartIndex + 2);
                                                message = message.trim();
                                            } else {
                                                if (message.startsWith(":")) {
                                                    message = message.substring(1);
                                                }
                                                message = message.trim();
                                            }
                                        }
                                    } // end space delimiter check
                                } // end message parse

                                String fullSenderStr = prefix != null && prefix.trim().length() > 0
                                        ? prefix.substring(1) : null;
                                String sender = ChannelMember.extractNick(fullSenderStr);

                                // act only on non-CTCP private messages to us from a user
                                if (sender != null
                                        && (!message.startsWith("\u0001") || !message.endsWith("\u0001"))
                                        && nickname.equalsIgnoreCase(target) // a private target message
                                        && !sender.equalsIgnoreCase(serverHostname)) { // not from server
                                    if (activity.pagerAdapters.containsKey(networkId)) {
                                        ChatPagerAdapter adapter = activity.pagerAdapters.get(networkId);
                                        if (adapter == null || !adapter.hasTitle(sender)) {
                                            activity.openChannel(networkId, sender, true);
                                        }
                                    } else {
                                        activity.openChannel(networkId, sender, true);
                                    }
                                }
                            } else if ("MODE".equalsIgnoreCase(command)) {
                                if (!AppUtils.isStringBlank(tags)) IrcMessages.parseTags(tags);

                                String channel = null;
                                String nicks = null;

                                int firstSpaceDelim = params.indexOf(' ');
                                if (firstSpaceDelim > -1) {
                                    channel = params.substring(0, firstSpaceDelim);
                                    nicks = params.substring(firstSpaceDelim + 1);
                                } else {
                                    nicks = params;
                                }
                                firstSpaceDelim = nicks.indexOf(' ');

                                String modes;
                                if (firstSpaceDelim > -1) {
                                    modes = nicks.substring(0, firstSpaceDelim);
                                    nicks = nicks.substring(firstSpaceDelim + 1);
                                    if (nicks.startsWith(":")) { // trim prefix colon if present
                                        nicks = nicks.substring(1);
                                    }
                                } else {
                                    modes = nicks.startsWith(":") ? nicks.substring(1) : nicks;
                                    nicks = null;
                                }

                                if (AppUtils.isChannelName(channel)) {
                                    char[] modeSymbols = modes.toCharArray();
                                    String[] nickList = nicks != null ? nicks.split(" ") : new String[0];

                                    int mIndex = 0;
                                    boolean add = false;
                                    for (int i = 0; i < modeSymbols.length; i++) {
                                        char symbol = modeSymbols[i];
                                        if (symbol == '+') {
                                            add = true;
                                        } else if (symbol == '-') {
                                            add = false;
                                        } else { // a mode character
                                            String nick = "";
                                            if (AppUtils.containsChar(symbol, AppUtils.modesWithArgument)) {
                                                // this mode consumes the next parameter
                                                nick = nickList.length > mIndex ? nickList[mIndex] : nick;
                                                mIndex++;
                                            }
                                            if (AppUtils.containsChar(symbol, AppUtils.memberStatusModes)) {
                                                symbol = ChannelMember.prefixSymbols.get(symbol);

                                                // toggle the member prefix for the nick
                                                MainActivity.updateMemberModes(
                                                        activity, networkId, nick, nick,
                                                        new char[]{symbol}, add, Arrays.asList(channel)
                                                );
                                            }
                                        }
                                    }
                                } // end isChannelName(channel) check
                            }
                            // update channel members on NICK or QUIT event
                            String sender = prefix != null
                                    ? ChannelMember.extractNick(prefix.substring(1)) : "";
                            if ("NICK".equalsIgnoreCase(command)
                                    || "QUIT".equalsIgnoreCase(command)) {
                                if ("NICK".equalsIgnoreCase(command)) {
                                    if (!AppUtils.isStringBlank(tags)) IrcMessages.parseTags(tags);

                                    if (prefix.startsWith(":")) {
                                        prefix = prefix.substring(1);
                                    }
                                    String nick = params.startsWith(":")
                                            ? params.substring(1) : params;
                                    int bangIndex = prefix != null ? prefix.indexOf('!') : -1;
                                    if (bangIndex > -1) {
                                        prefix = prefix.substring(0, bangIndex); // get the old nick
                                    }
                                    List<String> channels = MainActivity.findChannelsForNick(activity, networkId, prefix);
                                    MainActivity.updateMemberModes(
                                            activity, networkId, prefix, nick,
                                            null, false, channels
                                    );
                                } else { // "QUIT" event
                                    List<String> channels = MainActivity.findChannelsForNick(activity, networkId, sender);
                                    MainActivity.removeChannelMembers(activity, networkId, sender, channels);
                                }
                            }
                        }
                    }
                } else if ("co.zalsavik.coreirc.Broadcast.PARSED_MESSAGE".equalsIgnoreCase(intent.getAction())) {
                    long networkId = intent.getLongExtra("networkId", -1);
                    Network network = activity.findNetwork(networkId);

                    if (network != null) { // do not act on unknown networks
                        Message message = new Message();
                        message.network = network;
                        message.command = intent.getStringExtra("command");
                        message.sender = intent.getStringExtra("sender");
                        message.addSender(intent.getStringExtra("sender"));

                        message.senderPrefix = intent.getStringExtra("senderPrefix");
                        message.target = intent.getStringExtra("target");
                        message.fallbackTarget = intent.getStringExtra("channel");
                        message.body = intent.getStringExtra("body");
                        message.isCtcp = intent.getBooleanExtra("ctcp", false);
                        message.ctcpType = intent.getStringExtra("ctcpType");
                        message.time = intent.getStringExtra("isoTime");
                        long timestamp = intent.getLongExtra("time", 0L);
                        message.parsedTime = new Date(timestamp);

                        message.serverHost = intent.getStringExtra("serverHost");
                        message.serverHostname = intent.getStringExtra("serverHostname");
                        message.nickname = intent.getStringExtra("nickname");

                        String command = message.command;
                        int commandNumeric = AppUtils.parseIntOrZero(command);
                        String target = message.target;
                        String sender = ChannelMember.extractNick(message.sender);
                        String nickname = message.nickname;
                        String serverHostname = message.serverHostname;
                        boolean isEchoMessage = ("PRIVMSG".equalsIgnoreCase(command)
                                || "NOTICE".equalsIgnoreCase(command))
                                && nickname.equalsIgnoreCase(target)
                                && !sender.equalsIgnoreCase(serverHostname); // not server notification
                        // these events are shown in the chat of their target;
                        // MODE and all others go to the system chat
                        if (332 == commandNumeric || 333 == commandNumeric // topic numerics
                                || 341 == commandNumeric
                                || "ACCOUNT".equalsIgnoreCase(command)
                                || "AWAY".equalsIgnoreCase(command)
                                || ("BATCH".equalsIgnoreCase(command) && AppUtils.isChannelName(message.getChannel()))
                                || "CHGHOST".equalsIgnoreCase(command)
                                || ("INVITE".equalsIgnoreCase(command)
                                    && !nickname.equalsIgnoreCase(target)) // invite not addressed to us
                                || "TOPIC".equalsIgnoreCase(command)
                                || "PRIVMSG".equalsIgnoreCase(command) // user message
                                || "JOIN".equalsIgnoreCase(command) // remote user joined
                                || "PART".equalsIgnoreCase(command) // remote user departed
                                || "KICK".equalsIgnoreCase(command) // remote user kick event
                                || "NICK".equalsIgnoreCase(command) && target != null // remote nick change event
                                || "QUIT".equalsIgnoreCase(command) // user departure event
                                || isEchoMessage // message to a user
                                || ("NOTICE".equalsIgnoreCase(command)
                                && AppUtils.isChannelName(target))) { // notice to a channel
                            // determine the actual target for this message type
                            target = isEchoMessage ? sender : target;
                            if ("INVITE".equalsIgnoreCase(command)
                                    || "KICK".equalsIgnoreCase(command)) {
                                target = message.getChannel() != null
                                        ? message.getChannel() : target;
                            }

                            // update appropriate target or hosting channel
                            MainActivity.updateTarget(
                                    activity, networkId, target,
                                    message,
                                    message.isCtcp || (isEchoMessage
                                            && "NOTICE".equalsIgnoreCase(command))
                            );
                        } else if ("MODE".equalsIgnoreCase(command)) {
                            MainActivity.updateTarget(
                                    activity, networkId, message.target,
                                    message, !AppUtils.isChannelName(message.target)
                            );
                        } else {
                            // update the current MainActivity with the received message
                            activity.updateSystemChat(networkId, message);
                            if ("__CONNECTION_STATE_DISCONNECTED".equalsIgnoreCase(command)) {
                                List<String> channels = new ArrayList<>();
                                HashMap<Long, ChatPagerAdapter> adapters = activity.pagerAdapters;
                                if (adapters.containsKey(networkId)) {
                                    ChatPagerAdapter pagerAdapter = adapters.get(networkId);
                                    if (pagerAdapter.pageTitles.size() > 0) {
                                        for (int i = 1; i < pagerAdapter.pageTitles.size(); i++) {
                                            String tab = AppUtils.getTextOrDefault(pagerAdapter.getPageTitle(i), null, true);
                                            if (!AppUtils.isStringBlank(tab)) {
                                                channels.add(tab);
                                            }
                                        }
                                    }
                                }
                                // notify all channels that have been opened on the client of
                                // disconnection event
                                for (String channel : channels) {
                                    MainActivity.updateTarget(activity, networkId, channel, message, false);
                                }
                            }
                        }
                    }
                }
                break;

            case 2:
                action = intent.getAction();
                if ("co.zalsavik.coreirc.Broadcast.RESTORE_SESSION_CHANNELS".equalsIgnoreCase(action)) {
                    long networkId = intent.getLongExtra("networkId", -1);
                    Network network = activity.findNetwork(networkId);
                    if (network == null) {
                        break;
                    } else {
                        // collect the channel definition details
                        String channelName = intent.getStringExtra("channelName");
                        String lcChannelName = intent.getStringExtra("lcChannelName");
                        String topic = intent.getStringExtra("topic");

                        String[] members = intent.getStringArrayExtra("members");
                        if (channelName != null) {
                            List<ChannelMember> channelMembers = new ArrayList<>();
                            // parse the list of members into a working collection
                            if (members != null && members.length > 0) {
                                for (String member : members) { // a String array
                                    ChannelMember channelMember = ChannelMember.parse(member);
                                    channelMembers.add(channelMember);
                                }
                            }
                            activity.setTopic(networkId, lcChannelName, topic);
                            MainActivity.addChannelMembers(
                                    activity, networkId, lcChannelName,
                                    channelMembers
                            );
                            // open the channel locally
                            activity.openChannel(networkId, channelName, false);

                            // queue the channel for the session log loader
                            if (activity.historyLoader == null) {
                                SQLiteDatabase database = activity.database;
                                Date actionTime = new Date();

                                activity.historyLoader = new ChatLogLoader(
                                        activity, database, actionTime
                                );
                            }

                            ChatLogLoader chatLogLoader = activity.historyLoader;
                            String networkName = activity.getNetworkName(networkId);
                            if (!chatLogLoader.networkIds.containsKey(networkName)) {
                                chatLogLoader.networkIds.put(networkName, networkId);
                            }
                            if (!chatLogLoader.pending.containsKey(networkName)) {
                                chatLogLoader.pending.put(networkName, new ArrayList<String>());
                            }
                            // add the channel to the pending list
                            List<String> targetChannels =
                                    chatLogLoader.pending.get(networkName);
                            String lcName = channelName.toLowerCase();
                            targetChannels.add(lcName);
                        } // end channelName null check
                    }
                } else if ("co.zalsavik.coreirc.Broadcast.FINISH_RESTORE_SESSION_CHANNELS".equalsIgnoreCase(action)) {
                    if (activity.historyLoader != null) {
                        AsyncTask.Status status = activity.historyLoader.getStatus();
                        if (status != AsyncTask.Status.RUNNING) {
                            // execute the loader task
                            activity.historyLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }

                    if (activity.pendingNetworkId > 0 && !AppUtils.isStringBlank(activity.pendingTarget)) {
                        activity.openNetworkTab(activity.pendingNetworkId, activity.pendingTarget);
                    }

                    Handler handler = new Handler();
                    Runnable runnable = new MainActivityRunnable(14, activity);
                    handler.postDelayed(runnable, 1000);
                }
                break;

            default:
                action = intent.getAction();
                if ("co.zalsavik.coreirc.Broadcast.NETWORK_PERSISTED".equalsIgnoreCase(action)) {
                    long id = intent.getLongExtra("networkId", -1);
                    if (id > -1) {
                        ItemLoadTask networkTask = new ItemLoadTask(
                                this, id, 0
                        );
                        networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                } else if ("co.zalsavik.coreirc.Broadcast.NETWORK_DELETED".equalsIgnoreCase(action)) {
                    long[] ids = intent.getLongArrayExtra("ids");
                    if (ids != null) {
                        for (long id : ids) {
                            Network network = activity.findNetwork(id);
                            // purge stored keys for the specified network
                            if (activity.autoCommands.containsKey(id)) {
                                activity.autoCommands.remove(id);
                                activity.saveAutoCommands();
                            }
                            if (activity.ignoreLists.containsKey(id)) {
                                activity.ignoreLists.remove(id);
                                activity.saveIgnoreLists();
                            }

                            if (network != null) {
                                if (activity.currentNetworkId == id) {
                                    activity.firstResume = true;
                                }

                                activity.connectedNetworks.remove(id);
                                activity.pagerAdapters.remove(id);
                                activity.messageAdapters.remove(id);
                                activity.networkFragments.remove(id);

                                int index = -1;
                                for (int i = 0; i < activity.networks.size(); i++) {
                                    Network item = activity.networks.get(i);
                                    if (item.id == id) {
                                        index = i;
                                    }
                                    // the loop continues over all items
                                    // even after index is determined
                                }

                                if (index > -1) {
                                    activity.networks.remove(index);
                                }
                            }
                        } // end for-in loop

                        // rearrange networks by layout order
                        Collections.sort(activity.networks, new SortingComparator(8));
                        // reload nav menu for the current MainActivity
                        activity.populateNavMenu();
                    }
                } else if ("co.zalsavik.coreirc.Broadcast.IDENTITY_PERSISTED".equalsIgnoreCase(action)) {
                    long id = intent.getLongExtra("identityId", -1);
                    if (id > -1) {
                        ItemLoadTask identityTask = new ItemLoadTask(
                                this, id, 1
                        );
                        identityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else if ("co.zalsavik.coreirc.Broadcast.IDENTITY_DELETED".equalsIgnoreCase(action)) {
                    long[] ids = intent.getLongArrayExtra("ids");
                    if (ids != null) {

                        // purge removed identities from identities list
                        new AppTask(this, 0, ids).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                break;
        }
    }
}
