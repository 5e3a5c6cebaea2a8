/*
 * Hosts every screen of the app in one content frame and keeps per-network chat state in memory,
 * keyed by network id: message adapters per lower-cased target plus a "$"-prefixed system window,
 * one pager adapter per network, channel member sets, topics and a cached channel list. Static
 * helpers take the activity as an argument so receivers and listeners can feed messages, member
 * changes and unread badges into that state and into whichever NetworkChatFragment is showing.
 * Ignore lists, auto commands, now-playing channels and notification rule sets are stored in the
 * app's default preferences file as Gson JSON and written back whenever they change. onCreate
 * opens the database, registers four broadcast receivers and builds the state maps; onDestroy
 * releases them in the same pairing. onResume and onPause add and remove the back stack listener
 * and keep the shared resumed flag current.
 */
package co.zalsavik.coreirc;

import androidx.core.content.res.ResourcesCompat;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.zalsavik.coreirc.service.ConnectionManagerService;
import co.zalsavik.coreirc.ui.FileSelectorPreference;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import app.ui.lists.ChannelListAdapter;
import app.ui.lists.ChatPagerAdapter;
import app.ui.lists.MessageAdapter;
import app.ui.lists.MemberAdapter;

import irc.IrcQueryCommand;

import app.dialogs.ExtraCommandsDialog;

import app.ui.ChannelListFragment;
import app.ui.HomeFragment;
import app.ui.RuleSetsFragment;
import app.ui.LogsFragment;
import app.ui.NetworkChatFragment;
import app.ui.NetworksFragment;
import app.ui.SettingsFragment;

import app.irc.receiver.BackStackListener;
import app.irc.receiver.BackPressedCallback;
import app.irc.receiver.ChatLogLoader;
import app.irc.receiver.ClickListener;
import app.irc.receiver.DrawerListener;
import app.irc.receiver.IrcBroadcastReceiver;
import app.irc.receiver.LogcatHandler;
import app.irc.receiver.MainActivityListener;
import app.irc.receiver.StartupLoadTask;

import members.ChannelMember;

import app.irc.DisplayFormats;
import app.irc.Message;
import app.irc.Network;
import app.irc.SortComparator;
import app.irc.TimedList;

import app.storage.IrcDatabaseHelper;

import app.messages.IrcMessages;

import sorting.SortingComparator;

import i2.AppUtils;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Also serves as the action-mode callback for copying selected chat lines and as the drawer's menu
 * listener, where each menu item id is a network id.
 */
public class MainActivity extends AppCompatActivity
    implements ActionMode.Callback, NavigationView.OnNavigationItemSelectedListener
{
    /**
     * Static, so it is shared by every instance and readable without a reference to the activity.
     * onResume sets it true; onPause and onDestroy set it false.
     */
    public static boolean resumed;

    /**
     * applyTheme uses the position of the chosen name in R.array.themes as an index into this
     * array, so both must list the themes in the same order and this array must be at least as
     * long as that resource.
     */
    public static final int[] themeIds;

    /**
     * Charset names in the form Java's charset lookup accepts, with UTF-8 first, taken from
     * StandardCharsets rather than written as a string.
     */
    public static final String[] charsetNames;

    /**
     * Arrays.asList gives a fixed-size list, so add or remove calls on it throw
     * UnsupportedOperationException.
     */
    public static final List namesEndCodes;

    /**
     * Paired index by index with colorValues and navTextColors: index 0 matches unchecked items
     * and index 1 checked items. A ColorStateList picks the first state set that matches, so the
     * order matters.
     */
    public static final int[][] colorStates;

    /**
     * Index 0 is the grey for unchecked items and index 1 the green for checked ones.
     * populateNavMenu checks the entries of connected networks, so their icons are tinted green.
     */
    public static final int[] colorValues;

    static {
        // Runs in the static initializer, so vector drawables from resources are enabled before
        // any instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        themeIds = new int[] {
                R.style.AppTheme_Blue,
                R.style.AppTheme_Green,
                R.style.AppTheme_Indigo,
                R.style.AppTheme_Orange,
                R.style.AppTheme_PinkDefault,
                R.style.AppTheme_Purple,
                R.style.AppTheme_Red,
                R.style.AppTheme_Teal
        };
        charsetNames = new String[] {
                StandardCharsets.UTF_8.name(),
                "GB18030",
                "x-IBM949",
                "ISO-2022-JP",
                "ISO-8859-15",
                "ISO-8859-2",
                "ISO-8859-7",
                "ISO-8859-8",
                "ISO-8859-9",
                "KOI8-R",
                "Shift_JIS",
                "TIS-620",
                "windows-1251",
                "windows-1252",
                "windows-1256",
                "windows-1257",
        };
        namesEndCodes = Arrays.asList(366);
        int[] colors = new int[] {
                Color.parseColor("#cccccc"),
                Color.parseColor("#00d561")
        };
        colorStates = new int[][] {
                new int[] { -android.R.attr.state_checked },
                new int[] { android.R.attr.state_checked }
        };
        colorValues = colors;
    }

    /**
     * This and the connect and disconnect items stay null until onCreateOptionsMenu runs, which is
     * why updateMenuItems checks each one for null.
     */
    public MenuItem channelListMenuItem;
    /**
     * The network whose chat is shown. Connect, disconnect, channel list, logs and notification
     * actions act on it, and updateMenuItems ignores every other id.
     */
    public long currentNetworkId;
    public IrcDatabaseHelper dbHelper;
    /**
     * Opened writable in onCreate and closed in onDestroy. It stays null when onCreate exits
     * early, which onDestroy checks for.
     */
    public SQLiteDatabase database;

    // Data structures intended for rendering MessageAdapter instances.
    public HashMap<Long, Map<String, Set<ChannelMember>>> membersByChannel;

    /**
     * Maps network id to lower-cased channel name to that channel's topic text.
     */
    public HashMap topics;

    /**
     * Maps network id to a map from target key to MessageAdapter. Channel and query keys are
     * lower-cased; the system window key is "$" followed by the network name exactly as stored.
     */
    public HashMap messageAdapters;

    /**
     * One pager per network. addNetworkPager creates it with the system window as page 0, and
     * openChannel appends a page and a title for each channel.
     */
    public HashMap<Long, ChatPagerAdapter> pagerAdapters;

    /**
     * Maps network id to a TimedList of channel entries plus its creation time. The channel-list
     * action requests a fresh list once the cached one is at least 300000 ms (five minutes) old.
     */
    public HashMap channelListCache;

    /**
     * Registered on the Context, not on LocalBroadcastManager like the other three, so it receives
     * broadcasts sent through the system. Each receiver is built with its own integer, 0 to 3,
     * alongside its own intent filter.
     */
    public IrcBroadcastReceiver serviceExitReceiver;
    public IrcBroadcastReceiver messageReceiver;
    public IrcBroadcastReceiver restoreReceiver;
    public IrcBroadcastReceiver persistenceReceiver;

    /**
     * True while HomeFragment stands in because no network existed. Once networks exist, onResume
     * replaces it with the first network.
     */
    public boolean defaultFragmentShown;
    /**
     * Set when onCreate finds the service already running. In that case onResume does not open the
     * pending network tab.
     */
    public boolean serviceAlreadyRunning;

    public ActionBarDrawerToggle drawerToggle;

    /**
     * Filled from the launching or new intent: the id defaults to -1 and the target to null.
     * openChannel clears pendingTarget once the fragment manages to select that page.
     */
    public long pendingNetworkId;
    public String pendingTarget;

    public boolean unusedFlagA;

    /**
     * Kept so the action mode can be finished later. onDestroyActionMode clears both fields.
     */
    public ActionMode chatActionMode;
    /**
     * The adapter whose selectedMessages the copy action reads.
     */
    public MessageAdapter actionModeChat;

    /**
     * Text colours for the unchecked and checked nav states, in colorStates order. populateNavMenu
     * fills both with colorNormal when unset, so the text colour stays the same whichever state an
     * item is in.
     */
    public int[] navTextColors;

    public ChatLogLoader historyLoader;
    public boolean unusedFlagB;
    public MenuItem connectMenuItem;
    public MenuItem disconnectMenuItem;

    /**
     * List order sets the order of the drawer menu, and the first entry is the network picked by
     * default in onResume.
     */
    public List<Network> networks = new ArrayList();

    /**
     * Maps network id to Boolean. isConnected treats a missing id as disconnected.
     */
    public final HashMap connectedNetworks = new HashMap();

    /**
     * Holds one retained NetworkChatFragment per network, created on first use by selectNetwork or
     * openNetworkTab and reused afterwards.
     */
    public final HashMap networkFragments = new HashMap();

    public final HashMap channelListFragments = new HashMap();

    /**
     * Maps network id to a list of lower-cased ignore entries. onCreate replaces this map with the
     * one decoded from preferences when one is saved.
     */
    public Map ignoreLists = new HashMap();

    public Map autoCommands = new HashMap();

    public Map nowPlayingChannels = new HashMap();

    /**
     * Cache of notification rule sets per network id. loadNotificationRules fills it the first
     * time a network is needed.
     */
    public final HashMap notificationRules = new HashMap();

    public final MainActivityListener chatListener = new MainActivityListener(this);
    public final BackStackListener backStackListener = new BackStackListener(this);

    /**
     * When true, the next onResume that finds a top fragment pops it and chooses the default
     * screen, then resets the flag.
     */
    public boolean firstResume = false;
    public boolean unusedFlagC = false;

    /**
     * Closes every open drawer, not just the start one.
     */
    public static void closeDrawer(MainActivity main) {
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawers();
    }

    /**
     * Leaves the current theme in place when dark mode is on. Otherwise it finds the saved theme
     * name in R.array.themes, ignoring case, with the fifth entry as default. A name that is not
     * found leaves the theme unchanged. It must run before the layout is inflated, which is why
     * onCreate calls it just before setContentView.
     */
    public static void applyTheme(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        boolean darkThemeEnabled = preferences.getBoolean("co.zalsavik.coreirc.preference.DarkMode", false);
        if (darkThemeEnabled)
            return;

        String[] colorArray = activity.getResources().getStringArray(R.array.themes);
        List themes = Arrays.asList(colorArray);
        String selectedTheme = preferences.getString("co.zalsavik.coreirc.preference.Theme", (String)themes.get(4));
        int indexofTheme = AppUtils.indexOfIgnoreCase(0, selectedTheme, themes);
        if (indexofTheme > -1)
            activity.setTheme(MainActivity.themeIds[indexofTheme]);
    }

    /**
     * Reads the platform's status_bar_height dimension by name and returns 0 when the resource is
     * not found. onCreate uses it as the app bar's top padding.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            result = context.getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    /**
     * Reads the rules for one network from a per-network key; network 7, for example, gives the
     * key ending in ".7". A missing or blank value gives an empty HashMap, which is still put in
     * the cache, so later lookups do not read preferences again. The map returned is the same
     * object that is cached.
     */
    public static Map loadNotificationRules(Context context, long networkId, HashMap cache) {
        String key = String.format("%s.%d", "co.zalsavik.coreirc.preference.NotificationRuleSets", networkId);
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        String serializedRules = prefs.getString(key, null);
        Map rules = new HashMap();
        if (!AppUtils.isStringBlank(serializedRules)) {
            Gson gson = new Gson();
            Type ruleType = (new LongRuleSetMapTypeToken()).getType();
            rules = (Map)gson.fromJson(serializedRules, ruleType);
        }
        if (cache != null)
            cache.put(Long.valueOf(networkId), rules);
        return rules;
    }

    /**
     * Does nothing when the permission is already granted. Otherwise the context is cast to
     * Activity, so callers must pass an Activity, and an empty permission name throws. Results
     * come back through onRequestPermissionsResult under requestCode.
     */
    public static void requestPermissionCompat(String permission, int requestCode, String rationale, Context context) {
        // Nothing happens when the permission is already granted.
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            Activity activity = (Activity) context;
            String[] permissions = new String[] { permission };
            Set excludedPermissionIndices = new HashSet();
            String excludedPermission = permissions[0];
            if (TextUtils.isEmpty(excludedPermission))
                throw new IllegalArgumentException("Permission request for permissions " + Arrays.toString(permissions) + " must not contain null or empty values");
            // POST_NOTIFICATIONS only exists as a runtime permission from API 33, so below that it
            // is marked as excluded.
            if (Build.VERSION.SDK_INT < 33 &&
                    TextUtils.equals(permissions[0], "android.permission.POST_NOTIFICATIONS"))
                excludedPermissionIndices.add(Integer.valueOf(0));
            String[] permissionsRequest;
            int numberOfExcludedPermissions = excludedPermissionIndices.size();
            if (numberOfExcludedPermissions > 0) {
                // The filtered array is sized to what remains. With one permission and one
                // exclusion that would be zero, so the next check returns before any request is
                // made.
                permissionsRequest = new String[-numberOfExcludedPermissions + permissions.length];
            } else {
                permissionsRequest = permissions;
            }
            if (numberOfExcludedPermissions > 0)
            {
                if (numberOfExcludedPermissions == permissions.length) return;
                for (int i = 0, arrayIndex = 0; i < permissions.length; i++) {
                    if (!excludedPermissionIndices.contains(Integer.valueOf(i)))
                        permissionsRequest[arrayIndex++] = permissions[i];
                }
            }
            // From API 23 the platform request is made on the activity directly. Below that,
            // ActivityCompat is used only when the activity implements its results callback;
            // otherwise no request is made.
            if (Build.VERSION.SDK_INT >= 23) {
                activity.requestPermissions(permissions, requestCode);
            } else if (activity instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
                ActivityCompat.requestPermissions(activity, permissionsRequest, requestCode);
            }
        }
    }

    /**
     * Sends a message to its target's adapter, looked up by lower-cased name. When that target has
     * no adapter and systemChatFallback is set, it goes to the system window instead. The shown
     * fragment then scrolls and, unless the target's tab is the current one, shows an unread badge
     * on that tab. Networks with no adapter map are skipped entirely.
     */
    public static void updateTarget(MainActivity activity, long networkId, String target, Message message, boolean systemChatFallback) {
        NetworkChatFragment fragment;
        MessageAdapter messageAdapter;
        // Messages for a network with no message adapters are dropped.
        if (activity.messageAdapters.containsKey(networkId)) {
            fragment = (NetworkChatFragment) activity.networkFragments.get(networkId);
            // Message adapter keys are lower-case target names, so lookups lower-case the target first.
            String key = target.toLowerCase();
            Map targetViews = (Map) activity.messageAdapters.get(networkId);
            messageAdapter = (MessageAdapter) targetViews.get(key);
            if (messageAdapter != null) {
                messageAdapter.addMessage(message);
            } else if (systemChatFallback) {
                activity.updateSystemChat(networkId, message);
            }
            if (fragment != null) {
                fragment.scrollToLatest(target);
                if (fragment.chatPager != null) {
                    ChatPagerAdapter pagerAdapter = (ChatPagerAdapter) fragment.chatPager.getAdapter();
                    if (pagerAdapter != null) {
                        // Example: with titles "net", "#a" and "#b" and the pager on item 1,
                        // target "#B" resolves to index 2, so the method goes on to badge tab 2
                        // instead of returning.
                        int currentTabIndex = AppUtils.indexOfIgnoreCase(1, target, pagerAdapter.pageTitles);
                        if (fragment.chatPager.getCurrentItem() == currentTabIndex)
                            return;
                    }
                }
                if (fragment.tabLayout != null && fragment.chatPager != null) {
                    ChatPagerAdapter pagerAdapter = (ChatPagerAdapter) fragment.chatPager.getAdapter();
                    if (pagerAdapter != null) {
                        int tabIndex = AppUtils.indexOfIgnoreCase(1, target, pagerAdapter.pageTitles);
                        TabLayout.Tab tab = fragment.tabLayout.getTabAt(tabIndex);
                        // The null check covers an index that has no tab, so nothing is badged
                        // then.
                        if (tab != null) {
                            BadgeDrawable drawable = tab.getOrCreateBadge();
                            drawable.setVisible(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates the per-network and per-channel containers on demand, then merges the new members
     * into the set. When the fragment's info panel shows this channel, the panel receives the
     * channel's full member list, not only the members just added.
     */
    public static void addChannelMembers(MainActivity main, long networkId, String channel, List newMembers) {
        String channelKey = channel.toLowerCase();
        if (!main.membersByChannel.containsKey(networkId))
            main.membersByChannel.put(networkId, new HashMap());
        if (!main.membersByChannel.get(networkId).containsKey(channelKey))
            main.membersByChannel.get(networkId).put(channelKey, new HashSet());
        main.membersByChannel.get(networkId).get(channelKey).addAll(newMembers);
        NetworkChatFragment networkFragment = (NetworkChatFragment) main.networkFragments.get(networkId);
        if (networkFragment != null) {
            Map channelMembers = main.membersByChannel.get(Long.valueOf(networkId));
            // Copies the set into a list, so the fragment gets a snapshot instead of the live set.
            ArrayList members = new ArrayList((Collection) channelMembers.get(channelKey));
            if (channelKey.equalsIgnoreCase(networkFragment.infoTarget))
                networkFragment.updateMemberList(networkFragment.getView(), members);
        }
    }

    /**
     * Removes one user from each channel in the list for which members are tracked. Removal uses a
     * ChannelMember built from the nick alone, so it works only when ChannelMember's equality
     * matches on that value. When the info panel shows the channel, the member adapter, the count
     * and their visibility are updated in place.
     */
    public static void removeChannelMembers(MainActivity activity, long networkId, String user, List channels) {
        if (activity.membersByChannel.containsKey(networkId)) {
            Map channelMembers = activity.membersByChannel.get(networkId);
            NetworkChatFragment fragment = (NetworkChatFragment) activity.networkFragments.get(networkId);
            for (int i = 0; i < channels.size(); i++) {
                String target = ((String) channels.get(i)).toLowerCase();
                if (channelMembers.containsKey(target)) {
                    ChannelMember member = new ChannelMember(user);
                    ((Set) channelMembers.get(target)).remove(member);
                    if (fragment != null) {
                        List removals = Arrays.asList(new ChannelMember[]{member});
                        if (target.equalsIgnoreCase(fragment.infoTarget) &&
                                fragment.getView() != null) {
                            RecyclerView memberList = fragment.getView().findViewById(R.id.info_members);
                            if (removals != null) {
                                MemberAdapter adapter = (MemberAdapter) memberList.getAdapter();
                                // A member list with no adapter skips only the UI update for this
                                // channel. The member was already removed from the set.
                                if (adapter == null)
                                    continue;
                                adapter.members.removeAll(removals);
                                adapter.notifyDataSetChanged();
                                int memberCount = adapter.getItemCount();
                                TextView memberCountView = fragment.getView().findViewById(R.id.info_member_count);
                                // The count is shown with grouping, so 1234 members appear as
                                // "1,234". At zero, both the count and the list are hidden.
                                memberCountView.setText(new DecimalFormat("#,###").format(memberCount));
                                memberCountView.setVisibility((memberCount == 0) ? View.INVISIBLE : View.VISIBLE);
                                memberList.setVisibility((memberCount == 0) ? View.INVISIBLE : View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles a mode change and a nick change in one pass over the given channels. Passing
     * updatedNick equal to nick keeps the name, and a null or empty modeChars leaves the modes
     * alone, so the call then only renames. Channels not tracked, or where the nick is absent, are
     * skipped.
     */
    public static void updateMemberModes(MainActivity main, long networkId, String nick, String updatedNick, char[] modeChars, boolean adding, List channels) {
        if (!main.membersByChannel.containsKey(networkId))
            return;
        Map channelMembers = main.membersByChannel.get(networkId);
        NetworkChatFragment networkFragment = (NetworkChatFragment)main.networkFragments.get(networkId);
        for (int i = 0; i < channels.size(); i++) {
            String channelKey = ((String)channels.get(i)).toLowerCase();
            if (!channelMembers.containsKey(channelKey))
                continue;
            Set members = (Set)channelMembers.get(channelKey);
            // A Set has no get, so it is copied to a list to find the stored instance by equality
            // with a ChannelMember built from the nick.
            List memberList = new ArrayList(members);
            if (!memberList.contains(new ChannelMember(nick)))
                continue;
            int memberIndex = memberList.indexOf(new ChannelMember(nick));
            ChannelMember member = (ChannelMember)memberList.remove(memberIndex);
            // The old entry leaves the set before any change and a new one is added afterwards, so
            // the set's contents reflect the new nick and modes.
            members.remove(member);
            ChannelMember newMember = new ChannelMember();
            newMember.nick = member.nick;
            // The new member takes the same modes list object, not a copy, so the changes below
            // also show through the removed instance.
            newMember.modes = member.modes;
            if (modeChars != null && modeChars.length > 0) {
                for (char c : modeChars) {
                    if (adding) {
                        newMember.addMode(c);
                    } else {
                        // After a removal the list is sorted again with MODE_ORDER. Additions go
                        // through addMode instead.
                        newMember.modes.remove(Character.valueOf(c));
                        Collections.sort(newMember.modes, ChannelMember.MODE_ORDER);
                    }
                }
            }
            newMember.nick = updatedNick;
            ((Set)channelMembers.get(channelKey)).add(newMember);
            if (networkFragment != null) {
                // Only the changed member is passed to the panel, unlike addChannelMembers, which
                // passes the whole channel.
                List updatedMembers = Arrays.asList(new ChannelMember[] { newMember });
                if (channelKey.equalsIgnoreCase(networkFragment.infoTarget))
                    networkFragment.updateMemberList(networkFragment.getView(), updatedMembers);
            }
        }
    }

    /**
     * Returns the lower-cased names of channels where a member's nick equals the given nick,
     * ignoring case. It returns an empty list for an unknown network. A channel appears once per
     * matching member, so two members whose nicks differ only in case list it twice.
     */
    public static ArrayList findChannelsForNick(MainActivity main, long networkId, String nick) {
        ArrayList channels = new ArrayList();
        Map channelMembers = main.membersByChannel.get(networkId);
        if (channelMembers != null)
            for (Map.Entry entry : (Set<Map.Entry>) channelMembers.entrySet()) {
                String channel = ((String)entry.getKey()).toLowerCase();
                Set<ChannelMember> members = (Set<ChannelMember>)entry.getValue();
                for (ChannelMember member : members) {
                    if (nick.equalsIgnoreCase(member.nick))
                        channels.add(channel);
                }
            }
        return channels;
    }

    /**
     * Adds a message to the network's system window, whose key is "$" plus the network name
     * ("$Libera" for a network named Libera). It returns early when the network has no adapter map
     * or is not in the networks list. Tab 0 gets a badge unless the pager exists, has an adapter
     * and is already showing page 0.
     */
    public final void updateSystemChat(long networkId, Message message) {
        if (!messageAdapters.containsKey(networkId))
            return;
        String networkName = getNetworkName(networkId);
        if (networkName == null)
            return;
        String systemWindowTarget = String.format("$%s", networkName);
        NetworkChatFragment fragment = (NetworkChatFragment) networkFragments.get(networkId);
        Map infoBuffers = (Map) messageAdapters.get(networkId);
        MessageAdapter messageAdapter = (MessageAdapter) infoBuffers.get(systemWindowTarget);
        if (messageAdapter != null)
            messageAdapter.addMessage(message);
        if (fragment != null) {
            fragment.scrollToLatest(systemWindowTarget);
            ViewPager viewPager = fragment.chatPager;
            if (viewPager == null || viewPager.getAdapter() == null
                    || fragment.chatPager.getCurrentItem() != 0) {
                TabLayout tabLayout = fragment.tabLayout;
                if (tabLayout != null) {
                    // Assumes the tab layout has at least one tab, the system window's.
                    BadgeDrawable drawable = tabLayout.getTabAt(0).getOrCreateBadge();
                    drawable.setVisible(true);
                }
            }
        }
    }

    /**
     * Blank entries are ignored. Entries are lower-cased before the duplicate check, so "Foo" and
     * "foo" count as the same, and preferences are written only when something was added.
     */
    public final void addIgnore(long networkId, String ignore) {
        if (!AppUtils.isStringBlank(ignore)) {
            if (!this.ignoreLists.containsKey(networkId))
                this.ignoreLists.put(networkId, new ArrayList());
            if (!((List)this.ignoreLists.get(networkId)).contains(ignore.toLowerCase())) {
                ((List)this.ignoreLists.get(networkId)).add(ignore.toLowerCase());
                saveIgnoreLists();
            }
        }
    }

    /**
     * Clears and rebuilds the drawer's network group from the networks list each time. With no
     * networks it adds a single item with id -1, which onNavigationItemSelected maps to the
     * networks screen.
     */
    public final void populateNavMenu() {
        int defaultColor = ResourcesCompat.getColor(getResources(), R.color.colorNormal, null);
        if (this.navTextColors == null)
            this.navTextColors = new int[] { defaultColor, defaultColor };
        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();
        menu.clear();
        ColorStateList colorStateList = new ColorStateList(colorStates, navTextColors);
        navigationView.setItemTextColor(colorStateList);
        ColorStateList tintList = new ColorStateList(colorStates, colorValues);
        navigationView.setItemIconTintList(tintList);
        if (MainActivity.this.networks.size() > 0) {
            for (int i = 0; i < MainActivity.this.networks.size(); i++) {
                Network network = MainActivity.this.networks.get(i);
                // Menu ids are ints, so this cast, together with the widening in
                // onNavigationItemSelected, gets the network id back only while the id fits in an
                // int.
                int itemId = (int) network.id;
                MenuItem item = menu.add(1, itemId, i, network.name);
                long menuNetworkId = itemId;
                item.setIcon(isConnected(menuNetworkId) ? R.drawable.ic_connected : R.drawable.ic_disconnected);
                // The checked state mirrors the connection state, which through colorStates tints
                // a connected network's icon green.
                item.setChecked(isConnected(menuNetworkId));
            }
        } else {
            menu.add(1, -1, 0, getString(R.string.configure_networks));
        }
        navigationView.invalidate();
    }

    /**
     * Creates and caches the network's retained fragment on first use and registers it for
     * preference changes. It then makes the network current and lets swapFragment put the network
     * fragment beneath previous on the back stack.
     */
    public final void selectNetwork(long networkId, Fragment previous) {
        if (!this.networkFragments.containsKey(networkId)) {
            NetworkChatFragment fragment = new NetworkChatFragment();
            fragment.networkId = networkId;
            fragment.networkName = getNetworkName(networkId);
            // Mark the fragment as retained.
            fragment.setRetainInstance(true);
            SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
            prefs.registerOnSharedPreferenceChangeListener(fragment);
            this.networkFragments.put(networkId, fragment);
        }
        this.currentNetworkId = networkId;
        swapFragment((Fragment)this.networkFragments.get(networkId), previous);
    }

    /**
     * Installs fragment at once, then queues a back-stack transaction that replaces it with
     * backStackFragment. The screen therefore shows backStackFragment until back is pressed, which
     * pops to fragment. commitNow cannot be used together with addToBackStack, so the two steps
     * need separate transactions.
     */
    public final void swapFragment(Fragment fragment, Fragment backStackFragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        // Commit the first transaction immediately, without a back stack entry.
        transaction.commitNow();
        FragmentTransaction stackTransaction = manager.beginTransaction();
        stackTransaction.replace(R.id.content_frame, backStackFragment);
        stackTransaction.addToBackStack(null);
        stackTransaction.commit();
    }

    /**
     * Adds a tab and a message adapter for a channel. It does nothing when the network has no
     * pager or adapter map, or when the pager already has that title. A pending target from a
     * notification takes priority over switchToTab; pendingTarget is cleared only once the
     * fragment manages to select its page.
     */
    public final void openChannel(long networkId, String channelName, boolean switchToTab) {
        if (!pagerAdapters.containsKey(networkId) || !messageAdapters.containsKey(networkId))
            return;
        ChatPagerAdapter adapter = (ChatPagerAdapter)pagerAdapters.get(networkId);
        if (adapter.hasTitle(channelName))
            return;
        MessageAdapter messageAdapter = new MessageAdapter(this, chatListener);
        Map channelBuffers = (Map)messageAdapters.get(networkId);
        String channelKey = channelName.toLowerCase();
        channelBuffers.put(channelKey, messageAdapter);
        View pageView = NetworkChatFragment.createChatPageView(getLayoutInflater(), messageAdapter);
        // Pages and titles are appended under the adapter's lock in one block, so the two lists
        // keep the same indexes.
        synchronized (adapter.lock) {
            adapter.pages.add(pageView);
            adapter.pageTitles.add(channelName);
        }
        adapter.notifyDataSetChanged();
        if (!AppUtils.isStringBlank(pendingTarget)) {
            NetworkChatFragment fragment = (NetworkChatFragment)networkFragments.get(networkId);
            if (fragment != null && fragment.selectPageByTarget())
                pendingTarget = null;
        } else if (switchToTab) {
            NetworkChatFragment fragment = (NetworkChatFragment)networkFragments.get(networkId);
            if (fragment != null && fragment.chatPager != null) {
                ChatPagerAdapter pagerAdapter = (ChatPagerAdapter)fragment.chatPager.getAdapter();
                if (pagerAdapter != null) {
                    int tabPosition = AppUtils.indexOfIgnoreCase(1, channelName, pagerAdapter.pageTitles);
                    fragment.chatPager.setCurrentItem(tabPosition);
                }
            }
        }
    }

    public final void addNetworkChats(Network network) {
        long networkId = network.id;
        if (!this.messageAdapters.containsKey(networkId)) {
            // The target map is created only once, so existing channel adapters survive later
            // calls.
            HashMap targetViews = new HashMap();
            this.messageAdapters.put(networkId, targetViews);
        }
        String networkTag = String.format("$%s", network.name);
        Map channelBuffers = (Map)this.messageAdapters.get(networkId);
        // Each call replaces the system window's message adapter for the network.
        channelBuffers.put(networkTag, new MessageAdapter(this, this.chatListener));
    }

    /**
     * Must follow addNetworkChats for the same network: it reads that network's target map and
     * system adapter without a null check. Any earlier pager for the network is replaced.
     */
    public final void addNetworkPager(Network network) {
        long networkId = network.id;
        String networkTag = String.format("$%s", network.name);
        Map channelBuffers = (Map)this.messageAdapters.get(networkId);
        MessageAdapter messageAdapter = (MessageAdapter)channelBuffers.get(networkTag);
        ChatPagerAdapter pagerAdapter = new ChatPagerAdapter();
        View view = NetworkChatFragment.createChatPageView(getLayoutInflater(), messageAdapter);
        String title = network.name;
        if (pagerAdapter.pages.size() == 0) {
            synchronized (pagerAdapter.lock) {
                pagerAdapter.pages.add(view);
                pagerAdapter.pageTitles.add(title);
            }
            pagerAdapter.notifyDataSetChanged();
        }
        this.pagerAdapters.put(networkId, pagerAdapter);
    }

    /**
     * Loads the network's rules into the cache if needed, removes the given rule ids, and writes
     * the whole map back under the same per-network key that loadNotificationRules reads.
     */
    public final void removeNotificationRules(long networkId, List notificationIds) {
        HashMap rules = this.notificationRules;
        if (!rules.containsKey(networkId))
            loadNotificationRules(this, networkId, rules);
        for (Long id : (List<Long>) notificationIds) {
            long longValue = id;
            ((Map)rules.get(networkId)).remove(Long.valueOf(longValue));
        }
        Gson gson = new Gson();
        LongRuleSetMapTypeToken typeToken = new LongRuleSetMapTypeToken();
        SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        prefs.edit().putString(String.format("%s.%d", "co.zalsavik.coreirc.preference.NotificationRuleSets", Long.valueOf(networkId)),
                gson.toJson(rules.get(networkId), typeToken.getType())).apply();
    }

    public final Fragment getTopFragment() {
        FragmentManager manager = getSupportFragmentManager();
        // With a back stack, the top fragment is the one shown in the content frame.
        int count = manager.getBackStackEntryCount();
        // With an empty back stack it returns null, even when the content frame holds a fragment.
        if (count > 0) {
            return manager.findFragmentById(R.id.content_frame);
        }
        return null;
    }

    /**
     * Returns a new list copied from the member set, or an empty list when the network or channel
     * is unknown, so callers cannot change the stored set through it.
     */
    public final ArrayList getChannelMembers(long networkId, String channelName) {
        ArrayList members = new ArrayList();
        if (this.membersByChannel.containsKey(networkId)) {
            Map channelMembers = this.membersByChannel.get(networkId);
            String target = channelName.toLowerCase();
            if (channelMembers.containsKey(target))
                members = new ArrayList((Collection)
                        channelMembers.get(target)
                );
        }
        return members;
    }

    /**
     * Linear search over networks; it returns null when no network has the id.
     */
    public final Network findNetwork(long networkId) {
        for (int i = 0; i < this.networks.size(); i++) {
            Network network = this.networks.get(i);
            if (network.id == networkId)
                return network;
        }
        return null;
    }

    public final String getNetworkName(long networkId) {
        for (int i = 0; i < this.networks.size(); i++) {
            Network network = this.networks.get(i);
            if (network.id == networkId)
                return network.name;
        }
        return null;
    }

    /**
     * Returns null both when the network has no topics and when the channel has none.
     */
    public final String getTopic(long networkId, String target) {
        if (!this.topics.containsKey(networkId))
            return null;
        String targetKey = target.toLowerCase();
        Map targetTopics = (Map)this.topics.get(networkId);
        return (String)targetTopics.get(targetKey);
    }

    public final boolean hasMessageAdapter(long networkId, String target) {
        String targetKey = target.toLowerCase();
        return this.messageAdapters.containsKey(networkId) &&
                ((Map)this.messageAdapters.get(networkId)).containsKey(targetKey);
    }

    public final boolean isConnected(long networkId) {
        return this.connectedNetworks.containsKey(networkId) &&
                (Boolean)this.connectedNetworks.get(networkId);
    }

    /**
     * Scans the running services for ConnectionManagerService by class name. From API 26
     * getRunningServices reports only the app's own services.
     */
    public final boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ConnectionManagerService.class.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    public final void lockDrawer() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Falls back to commitAllowingStateLoss when commit throws IllegalStateException, for example
     * after the state has been saved. A second IllegalStateException is swallowed, and the
     * fragment is then not shown.
     */
    public final void showFragment(Fragment fragment, boolean addToStack) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        if (addToStack)
            transaction.addToBackStack(null);
        try {
            transaction.commit();
        } catch (IllegalStateException e) {
            try {
                transaction.commitAllowingStateLoss();
            } catch (IllegalStateException ex) {
            }
        }
    }

    /**
     * Instantiates by reflection, so the class needs an accessible no-argument constructor. Any
     * exception is swallowed, leaving the current screen in place.
     */
    public final void showFragmentOfClass(Class fragmentClass, boolean addToStack) {
        try {
            Fragment fragment =
                    (Fragment)fragmentClass.newInstance();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            if (addToStack)
                transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Unlike selectNetwork, this shows the network fragment directly without a back stack entry
     * and records which page to show. A blank currentPage keeps the fragment's earlier lastTarget.
     */
    public final NetworkChatFragment openNetworkTab(long networkId, String currentPage) {
        NetworkChatFragment fragment;
        if (!this.networkFragments.containsKey(networkId)) {
            fragment = new NetworkChatFragment();
            fragment.lastTarget = currentPage;
            fragment.networkId = networkId;
            fragment.networkName = getNetworkName(networkId);
            // Mark the fragment as retained.
            fragment.setRetainInstance(true);
            this.networkFragments.put(networkId, fragment);
        } else {
            fragment = (NetworkChatFragment)this.networkFragments.get(networkId);
            if (!AppUtils.isStringBlank(currentPage))
                fragment.lastTarget = currentPage;
        }
        if (fragment != null) {
            SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
            // Unregistering first keeps a reused fragment registered as a preference listener only
            // once.
            prefs.unregisterOnSharedPreferenceChangeListener(fragment);
            prefs.registerOnSharedPreferenceChangeListener(fragment);
        }
        this.currentNetworkId = networkId;
        showFragment((Fragment)this.networkFragments.get(networkId), false);
        updateMenuItems(networkId);
        return fragment;
    }

    /**
     * Lower-cases the entry to match how addIgnore stores it. Preferences are written even when
     * nothing was removed.
     */
    public final void removeIgnore(long networkId, String ignore) {
        if (this.ignoreLists.containsKey(networkId)) {
            ((List)this.ignoreLists.get(networkId)).remove(ignore.toLowerCase());
            saveIgnoreLists();
        }
    }

    public final void saveAutoCommands() {
        Gson gson = new Gson();
        LongAutoCommandMapTypeToken typeToken = new LongAutoCommandMapTypeToken();
        String commandString = gson.toJson(this.autoCommands, typeToken.getType());
        SharedPreferences settings = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        settings.edit().putString("co.zalsavik.coreirc.preference.AutoCommands", commandString).apply();
    }

    /**
     * Copies the selected messages to the clipboard as plain text, one timestamped line each, with
     * no trailing newline; two messages give "first\nsecond". With nothing selected it only shows
     * a hint. Any other item returns false.
     */
    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (R.id.action_copy == item.getItemId()) {
            MessageAdapter chat = actionModeChat;
            if (chat != null) {
                ArrayList selected = chat.selectedMessages;
                if (selected != null && selected.size() > 0) {
                    // Sorts a copy, so the adapter's own selection order is left untouched.
                    ArrayList<Message> selectedMessages = new ArrayList(actionModeChat.selectedMessages);
                    Collections.sort(selectedMessages, new SortingComparator(7));
                    StringBuilder messageBuilder = new StringBuilder();
                    String separator = "";
                    for (Message message : selectedMessages) {
                        messageBuilder.append(separator);
                        messageBuilder.append(message.formatWithTimestamp());
                        separator = "\n";
                    }
                    ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("lines", messageBuilder.toString());
                    clipboard.setPrimaryClip(clip);
                    // Finishing the mode calls onDestroyActionMode, which clears the selection
                    // after the text has already been built.
                    if (mode != null)
                        mode.finish();
                    View view = findViewById(R.id.network_chat_main_area);
                    Snackbar.make(view, view.getResources().getText(R.string.copied_to_clipboard), Snackbar.LENGTH_SHORT).show();
                    return true;
                }
            }
            View view = findViewById(R.id.network_chat_main_area);
            Snackbar.make(view, view.getResources().getText(R.string.select_line_to_copy), Snackbar.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Serialises all ignore lists as one JSON value under a single preference key.
     */
    public final void saveIgnoreLists() {
        Gson gson = new Gson();
        LongStringListMapTypeToken typeToken = new LongStringListMapTypeToken();
        String ignoreString = gson.toJson(this.ignoreLists, typeToken.getType());
        SharedPreferences settings = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        settings.edit().putString("co.zalsavik.coreirc.preference.IgnoreLists", ignoreString).apply();
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        chatActionMode = mode;
        mode.getMenuInflater().inflate(R.menu.menu_chat_list, menu);
        return true;
    }

    /**
     * Shows the up arrow instead of the drawer icon: it takes the homeAsUpIndicator drawable from
     * AppTheme and tints it white only below API 21. Disabling the drawer indicator sends toolbar
     * navigation clicks to the listener set in onCreate.
     */
    public final void updateUpIndicator() {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null)
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        if (this.drawerToggle != null) {
            int resourceId = getTheme()
                    .obtainStyledAttributes(R.style.AppTheme, new int[] { android.R.attr.homeAsUpIndicator })
                    .getResourceId(0, 0);
            Drawable iconDrawable = ResourcesCompat.getDrawable(getResources(), resourceId, null);
            if (Build.VERSION.SDK_INT < 21) {
                DrawableCompat.setTint(iconDrawable, ContextCompat.getColor(this, R.color.white));
            }
            this.drawerToggle.setDrawerIndicatorEnabled(false);
            this.drawerToggle.setHomeAsUpIndicator(iconDrawable);
        }
    }

    /**
     * Adds or removes one lower-cased channel for a network and then writes the whole map to
     * preferences. The add checks for the channel ignoring case, while the remove matches the
     * lower-cased string exactly.
     */
    public final void updateNowPlaying(long networkId, String channel, boolean shouldAdd) {
        if (this.nowPlayingChannels == null)
            this.nowPlayingChannels = new HashMap();
        if (!this.nowPlayingChannels.containsKey(networkId))
            this.nowPlayingChannels.put(networkId, new ArrayList());
        String target = channel.toLowerCase();
        List targets = (List)this.nowPlayingChannels.get(networkId);
        if (shouldAdd) {
            if (!AppUtils.listContainsIgnoreCase(target, targets))
                targets.add(target);
        } else {
            targets.remove(target);
        }
        this.nowPlayingChannels.put(networkId, targets);
        Gson gson = new Gson();
        LongStringListMapTypeToken typeToken = new LongStringListMapTypeToken();
        String serializedMap = gson.toJson(this.nowPlayingChannels, typeToken.getType());
        getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE).edit().putString("co.zalsavik.coreirc.preference.NowPlayingChannels", serializedMap).apply();
    }

    /**
     * Stores the topic under the lower-cased channel and refreshes the fragment's info panel only
     * when it shows that channel.
     */
    public final void setTopic(long networkId, String channel, String topic) {
        if (!this.topics.containsKey(networkId))
            this.topics.put(networkId, new HashMap());
        String target = channel.toLowerCase();
        Map targetTopics = (Map)this.topics.get(networkId);
        targetTopics.put(target, topic);
        NetworkChatFragment fragment = (NetworkChatFragment)this.networkFragments.get(networkId);
        if (fragment != null &&
                target.equalsIgnoreCase(fragment.infoTarget))
            fragment.updateTopic(topic, target, fragment.getView());
    }

    /**
     * The channel list and disconnect items are visible only while connected, and connect only
     * while not. Calls for a network other than the current one are ignored.
     */
    public final void updateMenuItems(long networkId) {
        if (networkId != this.currentNetworkId)
            return;
        if (this.channelListMenuItem != null)
            this.channelListMenuItem.setVisible(isConnected(networkId));
        if (this.connectMenuItem != null)
            this.connectMenuItem.setVisible(!isConnected(networkId));
        if (this.disconnectMenuItem != null)
            this.disconnectMenuItem.setVisible(isConnected(networkId));
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;  // Return false if nothing is done
    }

    /**
     * Clears the selection, leaves selection mode and redraws the adapter, then drops the
     * references so the next action mode starts fresh.
     */
    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        if (actionModeChat != null) {
            if (actionModeChat.selectedMessages != null)
                actionModeChat.selectedMessages.clear();
            actionModeChat.selectionMode = false;
            actionModeChat.notifyDataSetChanged();
        }

        chatActionMode = null;
        actionModeChat = null;
    }

    /**
     * Forwards every result to each fragment the support FragmentManager lists, whatever the
     * request code.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fm = getSupportFragmentManager();
        List fragments = fm.getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = (Fragment)fragments.get(i);
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // Back closes an open start drawer before anything else.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else {
            // The superclass passes the event on to the OnBackPressedDispatcher, where the
            // BackPressedCallback added in onCreate is registered.
            super.onBackPressed();
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Replaces every handler on the root java.util.logging logger with LogcatHandler, so that
        // logging goes only there.
        LogcatHandler logcatHandler = new LogcatHandler();
        Logger root = LogManager.getLogManager().getLogger("");
        java.util.logging.Handler[] handlerArray = root.getHandlers();
        for (java.util.logging.Handler handler : handlerArray)
            root.removeHandler(handler);
        LogManager.getLogManager().getLogger("").addHandler(logcatHandler);
        SharedPreferences preferences = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        boolean darkModeEnabled = preferences.getBoolean("co.zalsavik.coreirc.preference.DarkMode", false);
        // Night mode is forced dark or light, following the saved preference.
        int darkModeSetting = darkModeEnabled ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO;
        // Set before super.onCreate, so this activity is created under the chosen night mode.
        AppCompatDelegate.setDefaultNightMode(darkModeSetting);
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 33)
            requestPermissionCompat("android.permission.POST_NOTIFICATIONS", 2001,
                    getString(R.string.notification_permission_rationale), this);
        DisplayFormats.load(this);
        Resources resources = getResources();
        String longDateString = resources.getString(R.string.friendly_date_format);
        // The formats are static fields in AppUtils and are shared app-wide, built from string
        // resources in the default locale.
        AppUtils.longDateFormat = new SimpleDateFormat(longDateString);
        String shortDateString = resources.getString(R.string.short_friendly_date_format);
        AppUtils.shortDateFormat = new SimpleDateFormat(shortDateString);
        super.onCreate(savedInstanceState);
        try {
            // Without the key pair the activity toasts and finishes. The early return skips
            // receiver registration and database opening, which is why onDestroy checks those
            // fields for null.
            AppUtils.ensureKeyPair(this);
        } catch (Exception ex) {
            Toast.makeText(this, R.string.cannot_launch_no_keystore, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        BackPressedCallback callback = new BackPressedCallback(this, true);
        getOnBackPressedDispatcher().addCallback(this, callback);

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("co.zalsavik.coreirc.Broadcast.SERVICE_EXIT");

        // Built with integer 0, the persistence receiver with 3, the message receiver with 1 and
        // the restore receiver with 2, each with its own filter.
        this.serviceExitReceiver = new IrcBroadcastReceiver(this, 0);

        // From API 33 receivers registered at runtime need an export flag, so it is passed there.
        if (sdkInt >= 33) {
            registerReceiver(this.serviceExitReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(serviceExitReceiver, intentFilter);
        }

        intentFilter = new IntentFilter();

        // Set up the Activity to receive messages caused by various persistence operations.
        intentFilter.addAction("co.zalsavik.coreirc.Broadcast.NETWORK_PERSISTED");
        intentFilter.addAction("co.zalsavik.coreirc.Broadcast.NETWORK_DELETED");
        intentFilter.addAction("co.zalsavik.coreirc.Broadcast.IDENTITY_PERSISTED");
        intentFilter.addAction("co.zalsavik.coreirc.Broadcast.IDENTITY_DELETED");

        this.persistenceReceiver = new IrcBroadcastReceiver(this, 3);

        LocalBroadcastManager.getInstance(this).registerReceiver(this.persistenceReceiver, intentFilter);

        intentFilter = new IntentFilter();

        intentFilter.addAction("co.zalsavik.coreirc.Broadcast.CONNECTION_ESTABLISHED");
        intentFilter.addAction("co.zalsavik.coreirc.Broadcast.MESSAGE_RECEIVED");
        intentFilter.addAction("co.zalsavik.coreirc.Broadcast.DCC_SEND_REQUEST_RECEIVED");
        intentFilter.addAction("co.zalsavik.coreirc.Broadcast.PARSED_MESSAGE");

        this.messageReceiver = new IrcBroadcastReceiver(this, 1);

        LocalBroadcastManager.getInstance(this).registerReceiver(this.messageReceiver, intentFilter);

        intentFilter = new IntentFilter();

        intentFilter.addAction("co.zalsavik.coreirc.Broadcast.RESTORE_SESSION_CHANNELS");
        intentFilter.addAction("co.zalsavik.coreirc.Broadcast.FINISH_RESTORE_SESSION_CHANNELS");

        this.restoreReceiver = new IrcBroadcastReceiver(this, 2);

        LocalBroadcastManager.getInstance(this).registerReceiver(this.restoreReceiver, intentFilter);

        // These maps stay null until this point, and the static helpers and accessors above
        // dereference them without checks.
        messageAdapters = new HashMap();
        pagerAdapters = new HashMap();
        channelListCache = new HashMap();
        topics = new HashMap();
        membersByChannel = new HashMap();

        this.dbHelper = new IrcDatabaseHelper(this);
        this.database = this.dbHelper.getWritableDatabase();

        // Startup task variant 0 runs only when no default download path is saved yet.
        String path = preferences.getString("co.zalsavik.coreirc.preference.DefaultDownloadPath", null);
        if (path == null) {
            new StartupLoadTask(this, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        // When the service is already running it is not restarted; the flag is set and a
        // ChatLogLoader is created with the current time.
        if (!isServiceRunning()) {
            Intent intent = new Intent(this, ConnectionManagerService.class);
            startService(intent);
        } else {
            this.serviceAlreadyRunning = true;
            this.historyLoader = new ChatLogLoader(
                    this, this.database, new Date()
            );
        }
        // Must come before setContentView so the chosen theme applies to the inflated views.
        applyTheme(this);
        setContentView(R.layout.activity_main);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.content_frame), new MainActivityListener(this));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        View appBarLayout = findViewById(R.id.app_bar_layout);
        int statusBarHeight = getStatusBarHeight(this);
        appBarLayout.setPadding(0, statusBarHeight, 0, 0);
        View networksView = findViewById(R.id.nav_item_networks);
        // Each drawer footer entry gets its own ClickListener integer, 0 to 3; integer 4 is used
        // below for toolbar navigation.
        networksView.setOnClickListener(new ClickListener(this, 0));
        View identitiesView = findViewById(R.id.nav_item_identities);
        identitiesView.setOnClickListener(new ClickListener(this, 1));
        View settingsView = findViewById(R.id.nav_item_settings);
        settingsView.setOnClickListener(new ClickListener(this, 2));
        View aboutView = findViewById(R.id.nav_item_about);
        aboutView.setOnClickListener(new ClickListener(this, 3));
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(this.drawerToggle);
        DrawerListener drawerListener = new DrawerListener(this, 0);
        drawerLayout.addDrawerListener(drawerListener);
        // Sync the toggle indicator with the drawer's current state.
        this.drawerToggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // ActionBarDrawerToggle calls this listener for toolbar navigation clicks once its drawer
        // indicator is disabled, as updateUpIndicator does.
        drawerToggle.setToolbarNavigationClickListener(new ClickListener(this, 4));
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.pendingNetworkId = bundle.getLong("networkId", -1L);
            this.pendingTarget = bundle.getString("target");
            // Notification ids below 2001, including the -1 default, send no dismissal broadcast.
            int notificationId = bundle.getInt("notificationId", -1);
            if (notificationId >= 2001) {
                Intent intent = new Intent("co.zalsavik.coreirc.Broadcast.NOTIFICATION_DISMISSED");
                intent.putExtra("notificationId", notificationId);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
        String savedLists = preferences.getString("co.zalsavik.coreirc.preference.IgnoreLists", null);
        if (!AppUtils.isStringBlank(savedLists)) {
            Gson gson = new Gson();
            Type mapType = (new LongStringListMapTypeToken()).getType();
            try {
                // Undecodable JSON is ignored and the empty map created at construction is kept.
                ignoreLists = (Map)gson.fromJson(savedLists, mapType);
            } catch (Exception ignored) {}
        }
        String savedAutoCommands = preferences.getString("co.zalsavik.coreirc.preference.AutoCommands", null);
        if (!AppUtils.isStringBlank(savedAutoCommands)) {
            Gson gson = new Gson();
            Type mapType = (new LongAutoCommandMapTypeToken()).getType();
            autoCommands = (Map)gson.fromJson(savedAutoCommands, mapType);
        }

        // Startup task variant 1 runs on every creation, on the thread pool executor, so tasks of
        // both variants can run at the same time.
        new StartupLoadTask(this, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

        String savedChannels = preferences.getString("co.zalsavik.coreirc.preference.NowPlayingChannels", null);
        if (!AppUtils.isStringBlank(savedChannels)) {
            Gson gson = new Gson();
            Type mapType = (new LongStringListMapTypeToken()).getType();
            nowPlayingChannels = (Map)gson.fromJson(savedChannels, mapType);
        }

    }

    /**
     * Keeps the three network items so updateMenuItems can toggle them later. Their state is
     * updated only once a network id above 0 is current.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        this.connectMenuItem = menu.findItem(R.id.action_connect);
        this.channelListMenuItem = menu.findItem(R.id.action_channel_list);
        this.disconnectMenuItem = menu.findItem(R.id.action_disconnect);
        if (this.currentNetworkId > 0L)
            updateMenuItems(this.currentNetworkId);
        // Returning true shows the menu.
        return true;
    }

    /**
     * Each unregister mirrors the registration in onCreate: the three local receivers through
     * LocalBroadcastManager and the exit receiver through the Context.
     */
    @Override
    public final void onDestroy() {
        resumed = false;
        if (this.database != null)
            AppUtils.closeDatabase(this.database);
        if (this.restoreReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.restoreReceiver);
        if (this.messageReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.messageReceiver);
        if (this.persistenceReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.persistenceReceiver);
        if (this.serviceExitReceiver != null)
            unregisterReceiver(this.serviceExitReceiver);
        super.onDestroy();
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        // The int menu id is widened back to a long network id.
        long networkId = item.getItemId();
        // Item -1 is the "configure networks" entry; every other item id is a network id.
        if (networkId == -1L) {
            showFragmentOfClass(NetworksFragment.class, true);
        } else {
            openNetworkTab(networkId, null);
        }
        closeDrawer(this);
        return true;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        if (intent != null) {
            // Missing extras give -1 and null, which replaces any earlier pending network and
            // target.
            this.pendingNetworkId = intent.getLongExtra("networkId", -1L);
            this.pendingTarget = intent.getStringExtra("target");
            int notificationId = intent.getIntExtra("notificationId", -1);
            if (notificationId >= 2001) {
                Intent dismissIntent = new Intent("co.zalsavik.coreirc.Broadcast.NOTIFICATION_DISMISSED");
                dismissIntent.putExtra("notificationId", notificationId);
                LocalBroadcastManager.getInstance(this).sendBroadcast(dismissIntent);
            }
        }
        super.onNewIntent(intent);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The up arrow pops the back stack instead of opening the drawer.
                getSupportFragmentManager().popBackStack();
                return true;
            case R.id.action_connect: {
                // Connect and disconnect only broadcast the current network's id locally; the
                // connection state and menu are updated elsewhere.
                Intent intent = new Intent("co.zalsavik.coreirc.Broadcast.CONNECT_SESSION");
                intent.putExtra("networkId", this.currentNetworkId);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                break;
            }
            case R.id.action_disconnect: {
                Intent intent = new Intent("co.zalsavik.coreirc.Broadcast.DISCONNECT_SESSION");
                intent.putExtra("networkId", this.currentNetworkId);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                break;
            }
            case R.id.action_extra_commands: {
                ExtraCommandsDialog dialog = new ExtraCommandsDialog();
                dialog.networkId = this.currentNetworkId;
                dialog.show(getSupportFragmentManager(), "ExtraCommandsDialog");
                break;
            }
            // Reuses one ChannelListFragment per network but builds a new adapter each time from
            // the cached entries, or from an empty list. The list is filtered and sorted
            // ascending, then shown on the back stack. A new server query is sent when there is no
            // cache or the cache is at least 300000 ms old: created at 1,000,000 ms and opened at
            // 1,300,000 ms gives 300,000, so it is requested.
            case R.id.action_channel_list: {
                if (this.currentNetworkId <= -1L)
                    break;
                long networkId = this.currentNetworkId;
                ArrayList items = this.channelListCache.containsKey(Long.valueOf(networkId)) ?
                        ((TimedList)this.channelListCache.get(Long.valueOf(networkId))).entries : new ArrayList();
                ChannelListAdapter adapter = new ChannelListAdapter(networkId, items);
                ChannelListFragment fragment;
                if (!this.channelListFragments.containsKey(networkId)) {
                    fragment = null;
                    try {
                        fragment = ChannelListFragment.class.newInstance();
                        fragment.networkId = networkId;
                        fragment.networkName = getNetworkName(networkId);
                        this.channelListFragments.put(networkId, fragment);
                    } catch (Exception ignored) {}
                } else {
                    fragment = (ChannelListFragment) this.channelListFragments.get(networkId);
                }
                adapter.selectionListener = fragment;
                adapter.callback = fragment;
                fragment.channelAdapter = adapter;
                // The recycler view exists only after the fragment's view was created, so a
                // fragment shown for the first time picks the adapter up from channelAdapter
                // instead.
                if (fragment.channelRecyclerView != null &&
                        fragment.channelRecyclerView.getAdapter() != adapter)
                    fragment.channelRecyclerView.setAdapter(fragment.channelAdapter);
                if (fragment.channelAdapter != null) {
                    fragment.channelAdapter.applyFilter();
                    fragment.channelAdapter.comparator = new SortComparator("ASC", 1);
                    Collections.sort(fragment.channelAdapter.filtered, fragment.channelAdapter.comparator);
                    fragment.channelAdapter.notifyDataSetChanged();
                }
                if (this.channelListCache.containsKey(networkId)) {
                    fragment.lastUpdatedDate = ((TimedList)this.channelListCache.get(networkId)).created;
                    if (fragment.lastUpdatedView != null) {
                        String updateString = getString(
                                R.string.updated_date, AppUtils.shortDateFormat.format(fragment.lastUpdatedDate)
                        );
                        fragment.lastUpdatedView.setText(updateString);
                    }
                }
                showFragment(fragment, true);
                boolean requestFromServer = false;
                if (!this.channelListCache.containsKey(networkId)) {
                    requestFromServer = true;
                } else {
                    long currentTime = (new Date()).getTime();
                    long lastUpdateTime = ((TimedList)this.channelListCache.get(networkId)).created.getTime();
                    if (currentTime - lastUpdateTime >= 300000L)
                        requestFromServer = true;
                }
                if (requestFromServer) {
                    IrcQueryCommand command = new IrcQueryCommand();
                    IrcMessages.sendCommand(command, networkId, this);
                }
                break;
            }
            case R.id.action_logs: {
                long networkId = this.currentNetworkId;
                try {
                    LogsFragment fragment = LogsFragment.class.newInstance();
                    fragment.currentQuery = getNetworkName(networkId);
                    showFragment(fragment, true);
                } catch (IllegalAccessException | InstantiationException ex) {
                }
                break;
            }
            case R.id.action_notifications: {
                long networkId = this.currentNetworkId;
                try {
                    RuleSetsFragment fragment = RuleSetsFragment.class.newInstance();
                    fragment.networkId = networkId;
                    fragment.networkName = getNetworkName(networkId);
                    showFragment(fragment, true);
                } catch (IllegalAccessException | InstantiationException ex) {
                }
                break;
            }
        }
        // Every handled case except home falls through to the superclass and returns its result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        FragmentManager manager = getSupportFragmentManager();
        // Pairs with the add in onResume, so the listener is attached only while the activity is
        // in the foreground.
        manager.removeOnBackStackChangedListener(backStackListener);
        resumed = false;
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 1001 matters only while SettingsFragment is on top. A grant opens the
        // download-path picker if that preference was waiting for it; a denial or empty result
        // shows a red snackbar instead.
        if (requestCode == 1001) {
            Fragment fragment = getTopFragment();
            if (fragment != null &&
                    fragment instanceof SettingsFragment) {
                SettingsFragment settingsFragment = (SettingsFragment)fragment;
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FileSelectorPreference preference = (FileSelectorPreference)settingsFragment.findPreference("co.zalsavik.coreirc.preference.DefaultDownloadPath");
                    if (preference != null && preference.awaitingPermission) {
                        preference.showPicker();
                        preference.awaitingPermission = false;
                    }
                } else {
                    FileSelectorPreference preference = (FileSelectorPreference)settingsFragment.findPreference("co.zalsavik.coreirc.preference.DefaultDownloadPath");
                    if (preference.awaitingPermission) {
                        View rootView = settingsFragment.getView();
                        Snackbar snackbar = Snackbar.make(
                                rootView, rootView.getResources().getText(R.string.download_storage_permission_required),
                                Snackbar.LENGTH_LONG
                        );
                        snackbar.setTextColor(Color.RED);
                        snackbar.show();
                    }
                }
            }
        } else if (requestCode == 2001) {
            // For the notification request (2001), an empty result does nothing. A denial shows
            // the rationale and opens PermissionsRequiredActivity.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.notification_permission_rationale, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(this, PermissionsRequiredActivity.class);
                startActivity(intent);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Starts the service again if it is no longer running while the activity was away.
        if (!isServiceRunning()) {
            Intent intent = new Intent(this, ConnectionManagerService.class);
            startService(intent);
        }
        resumed = true;
        Fragment topFragment = getTopFragment();
        FragmentManager manager = getSupportFragmentManager();
        manager.addOnBackStackChangedListener(backStackListener);
        if (topFragment != null) {
            if (this.firstResume) {
                // Pops the top entry first; selectNetwork or swapFragment then puts that same
                // fragment back above the chosen default screen.
                manager.popBackStackImmediate();
                if (MainActivity.this.networks.size() == 0) {
                    try {
                        swapFragment(
                                HomeFragment.class.newInstance(),
                                topFragment
                        );
                        this.defaultFragmentShown = true;
                    } catch (Exception ignored) {}
                } else {
                    selectNetwork(MainActivity.this.networks.get(0).id, topFragment);
                    this.defaultFragmentShown = false;
                }
                this.firstResume = false;
            } else if (this.defaultFragmentShown && networks.size() > 0) {
                manager.popBackStackImmediate();
                selectNetwork(MainActivity.this.networks.get(0).id, topFragment);
                this.defaultFragmentShown = false;
            }
        }
        if (!this.serviceAlreadyRunning) {
            // The pending network tab is opened only when the service was not already running, at
            // least one pager exists and the pending id is above 0.
            if (this.pagerAdapters.size() > 0)
                if (this.pendingNetworkId > 0L) {
                    NetworkChatFragment fragment = openNetworkTab(MainActivity.this.pendingNetworkId, this.pendingTarget);
                    fragment.selectPageByTarget();
                }
        }
    }

}
