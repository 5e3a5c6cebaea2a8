/*
 * Runs one network's chat screen. It has a tab strip bound to a pager, an input field, an info
 * overlay in portrait or a side panel in landscape showing topic and members, and a nick
 * autocomplete grid. Page 0 is the status window, and every higher page is a channel or private
 * chat named by its page title. The pager adapter, topics, members and now-playing lists come from
 * MainActivity maps keyed by networkId. Typed text flows from the input listeners into
 * handleInput, which either handles a local command or builds an IrcCommand for
 * IrcMessages.sendCommand. networkName and networkId are plain fields read in onAttach and
 * onCreateView, so they are expected to hold their values before the fragment is attached.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import irc.IrcKickUserCommand;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.zalsavik.coreirc.MainActivity;

import com.google.android.material.tabs.TabLayout;

import commands.CommandConstants;

import app.irc.receiver.DialogClickListener;

import com.google.android.material.snackbar.Snackbar;

import irc.IrcModeCommand;
import irc.IrcCommand;
import irc.IrcMessageCommand;
import irc.IrcPartCommand;
import irc.IrcQueryCommand;

import app.ui.listeners.TextWatcherDispatcher;

import app.ui.lists.AutocompleteAdapter;
import app.ui.lists.ChatPagerAdapter;
import app.ui.lists.ChatInputListener;
import app.ui.lists.MessageAdapter;
import app.ui.lists.MemberAdapter;

import irc.message.Message;

import app.messages.IrcMessages;

import members.ChannelMember;

import app.irc.Network;

import i2.AppUtils;
import i2.Intrinsics;
import i2.IncompleteCommandException;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as a shared-preference listener type so onSharedPreferenceChanged can rebind
 * open message lists when a display preference changes.
 */
public class NetworkChatFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Index of the status page. It is the start index for the tab search in selectPageByTarget and
     * the fallback page passed to updateNowPlayingVisibility when there is no pager.
     */
    public static final int DEFAULT_INDEX = 0;

    public EditText inputField;
    public View sendButton;
    public RecyclerView memberList;

    public ViewPager chatPager;
    public TabLayout tabLayout;

    public MenuItem showInfoItem;
    public MenuItem closeTabItem;
    public MenuItem nowPlayingItem;

    public View autoCompleteLayout;
    public RecyclerView autoCompleteGrid;

    public AutocompleteAdapter nickCompletionAdapter;
    public AutocompleteAdapter commandCompletionAdapter;

    /**
     * Read once per view creation by selectPageByTarget. A non-channel name here with no tab
     * causes a new tab to be opened.
     */
    public String lastTarget;
    public String networkName;
    /**
     * Key into MainActivity's per-network maps, and the network id passed with each command and
     * broadcast this class sends.
     */
    public long networkId;

    /**
     * Untyped list of String entries, created lazily by saveInputToHistory. After a save,
     * historyIndex sits one past the last entry so the first recall returns the newest line.
     */
    public ArrayList inputHistory;
    public int historyIndex;

    public boolean selectionLocked = false;
    /**
     * True only while showPreviousInput sets the field's text, and reset to false straight after
     * that call.
     */
    public boolean ignoreTextChange;

    public String pendingTab;

    /**
     * infoTarget names the page whose details the overlay shows, and infoOpen decides whether the
     * show-info action opens or closes the overlay. hideInfo clears both.
     */
    public String infoTarget = null;
    public boolean infoOpen = false;

    /**
     * Returns true when it selected an existing tab or asked MainActivity to open one. With titles
     * [net, #a, bob], lastTarget "BOB" selects page 2. "carol" is not a channel and has no tab, so
     * it is opened. "#b" is a channel with no tab, so nothing changes and false is returned. The
     * pager's adapter must already be a ChatPagerAdapter.
     */
    public final boolean selectPageByTarget() {

        boolean pageChanged = false;

        if (chatPager != null && !AppUtils.isStringBlank(lastTarget)) {

            ChatPagerAdapter pagerAdapter = (ChatPagerAdapter) chatPager.getAdapter();

            boolean lastTargetIsChannel = AppUtils.isChannelName(lastTarget);

            // Find the tab of the last target; the status tab and a missing tab both count as not found
            int targetIndex = AppUtils.indexOfIgnoreCase(DEFAULT_INDEX, lastTarget, pagerAdapter.pageTitles);
                targetIndex = (targetIndex > 0) ? targetIndex : -1;

            // If the last target isn't a channel and has no tab, open it as a new tab
            if (!lastTargetIsChannel && targetIndex == -1) {
                // The fragment's context must be a MainActivity here, or the cast throws.
                MainActivity mainActivity = (MainActivity) getContext();
                mainActivity.openChannel(networkId, lastTarget, true);
                pageChanged = true;
            }
            else if (targetIndex > -1) {
                chatPager.setCurrentItem(targetIndex);
                pageChanged = true;
            }

        }

        return pageChanged;
    }

    /**
     * Slides the overlay off-screen through animateInfoOverlay and drops the member adapter, so
     * the next updateMemberList builds a fresh MemberAdapter instead of merging into stale rows.
     * The flags are cleared even when the view is gone.
     */
    public final void hideInfo() {

        View chatInfoArea = getView();

        if (chatInfoArea != null) {

            // getView() is the fragment's root view, and animateInfoOverlay casts it to
            // ConstraintLayout, so the root of fragment_network_chat has to be one.
            animateInfoOverlay(chatInfoArea, false);

            RecyclerView memberList = chatInfoArea.findViewById(co.zalsavik.coreirc.R.id.info_members);
            if (memberList.getAdapter() != null)
                memberList.setAdapter(null);

        }

        infoTarget = null;
        infoOpen = false;
    }

    /**
     * Despite the name, shows a long red-text Snackbar anchored on the fragment's root view, so it
     * needs the view to exist.
     */
    public final void showToast(String message) {

        Snackbar snack = Snackbar.make(getView(), message, Snackbar.LENGTH_LONG);
        snack.setTextColor(Color.RED);
        snack.show();

        return;
    }

    /**
     * Merges members into an existing MemberAdapter, or builds one when none is set, then sets the
     * count label and list visibility. Entries missing from members stay in an existing adapter.
     * Only matches on nick and prefix, or replacements, are touched.
     */
    public final void updateMemberList(View chatInfoArea, List<ChannelMember> members) {

        // A null list counts as zero members and leaves the adapter as it is.
        int totalMembers = (members == null) ? 0 : members.size();

        if (chatInfoArea != null) {

            RecyclerView memberList = chatInfoArea.findViewById(co.zalsavik.coreirc.R.id.info_members);

            if (members != null) {

                MemberAdapter adapter = (MemberAdapter) memberList.getAdapter();

                if (adapter != null) {

                    for (int i = 0; i < members.size(); i++) {
                        ChannelMember member = members.get(i);

                        // Keep an entry with the same nick and prefix, otherwise replace the old entry
                        boolean listed = false;
                        // Comparison ignores case on both nick and prefix, so a member whose
                        // prefix changed, for example from "@" to "+", counts as not listed.
                        for (ChannelMember existing : adapter.members) {
                            if (existing.nick.equalsIgnoreCase(member.nick)
                                    && existing.getPrefix().equalsIgnoreCase(member.getPrefix())) {
                                listed = true;
                                break;
                            }
                        }

                        if (listed) {
                            // A listed member is added only when the list does not already contain
                            // an equal object, which avoids duplicate rows.
                            if (!adapter.members.contains(member))
                                adapter.members.add(member);
                        }
                        else {
                            // Removal relies on ChannelMember equality for an object built from
                            // the nick alone, then the new entry with its current prefix is added.
                            adapter.members.remove(new ChannelMember(member.nick));
                            adapter.members.add(member);
                        }
                    }

                    // Re-sorts with the adapter's own comparator after merging, because added
                    // entries go to the end of the list.
                    Collections.sort(adapter.members, adapter.comparator);

                    adapter.notifyDataSetChanged();
                }
                else {
                    adapter = new MemberAdapter(getContext(), new ArrayList<>(members));
                    memberList.setAdapter(adapter);
                }

            }

            TextView textMemberCount = chatInfoArea.findViewById(co.zalsavik.coreirc.R.id.info_member_count);
            // The count comes from the incoming list, not the adapter. With a comma grouping
            // separator, 1234 shows as "1,234".
            textMemberCount.setText(new DecimalFormat("#,###").format(totalMembers));
            textMemberCount.setVisibility((totalMembers == 0) ? View.INVISIBLE : View.VISIBLE);

            // INVISIBLE rather than GONE keeps the list's space in the layout when there are no
            // members.
            memberList.setVisibility((totalMembers == 0) ? View.INVISIBLE : View.VISIBLE);

        }
    }

    /**
     * Fills the topic line. A blank or null topic becomes the no_topic_set text, and a non-channel
     * target always shows the private_chat text whatever topic was given.
     */
    public final void updateTopic(String topic, String target, View chatInfoArea) {

        boolean isChannel = AppUtils.isChannelName(target);

        if (chatInfoArea != null) {

            TextView textTopic = chatInfoArea.findViewById(co.zalsavik.coreirc.R.id.info_topic);

            if (topic == null || topic.trim().length() == 0)
                topic = getString(co.zalsavik.coreirc.R.string.no_topic_set);
            textTopic.setText((isChannel) ? topic : getString(co.zalsavik.coreirc.R.string.private_chat));
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // The cast requires the host to be a MainActivity. The action bar title is set to this
        // network's name.
        MainActivity mainActivity = (MainActivity) context;

        ActionBar actionBar = mainActivity.getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(networkName);

        return;
    }

    /**
     * Handles three menu actions. Show-info returns true. Close-tab and now-playing fall through
     * to the final return of false.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == co.zalsavik.coreirc.R.id.action_show_info) {

            // Display info overlay
            if (infoOpen)
                hideInfo();
            else {
                // The overlay only opens for a page above 0, so the status window never shows
                // details.
                if (chatPager != null) {

                    int index = chatPager.getCurrentItem();
                    if (index > 0) {

                        CharSequence title = ((ChatPagerAdapter) chatPager.getAdapter()).getPageTitle(index);

                        if (title != null) {

                            String target = title.toString();

                            String topic = null;
                            // Starts as an empty list, so a private chat ends with a null topic
                            // and zero members. updateTopic then shows the private_chat text and
                            // updateMemberList hides the count and list.
                            List<ChannelMember> members = new ArrayList<>();

                            // Topic and members do not apply to private chats
                            MainActivity mainActivity = (MainActivity) getContext();
                            if (mainActivity != null && AppUtils.isChannelName(target)) {
                                topic = mainActivity.getTopic(networkId, target);
                                members = mainActivity.getChannelMembers(networkId, target);
                            }

                            infoTarget = target;

                            View chatInfoArea = getView();
                            if (chatInfoArea != null) {
                                TextView textTitle = chatInfoArea.findViewById(co.zalsavik.coreirc.R.id.info_title);
                                textTitle.setText(target);

                                updateTopic(topic, target, chatInfoArea);
                                updateMemberList(chatInfoArea, members);

                                animateInfoOverlay(chatInfoArea, true);
                            }
                            // infoOpen is set even when the view is null, so the next tap takes
                            // the hideInfo branch.
                            infoOpen = true;
                        }

                    }
                }
            }

            return true;

        }
        else if (item.getItemId() == co.zalsavik.coreirc.R.id.action_close_tab) {

            // Any open overlay is closed before the confirmation dialog appears.
            hideInfo();

            if (chatPager != null) {

                int index = chatPager.getCurrentItem();
                if (index > 0) {

                    CharSequence title = ((ChatPagerAdapter) chatPager.getAdapter()).getPageTitle(index);

                    if (title != null) {

                        String target = title.toString();
                        boolean isChannel = AppUtils.isChannelName(target);
                        // Channels get a leave_channel message with the name filled in, and
                        // private chats get the close_chat text.
                        String dialogMessage = (isChannel) ? getString(co.zalsavik.coreirc.R.string.leave_channel, target) : getString(co.zalsavik.coreirc.R.string.close_chat);

                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                                builder.setMessage(dialogMessage);
                                builder.setTitle(co.zalsavik.coreirc.R.string.confirm_close_tab);
                                // Closing happens only through the listener when Yes is pressed,
                                // which receives this fragment, the code 3 and the target. No
                                // closes the dialog with no action.
                                builder.setPositiveButton(co.zalsavik.coreirc.R.string.yes, new DialogClickListener(this, 3, target));
                                builder.setNegativeButton(co.zalsavik.coreirc.R.string.no, null);

                        builder.create().show();
                    }

                }
            }
        }
        else if (item.getItemId() == co.zalsavik.coreirc.R.id.action_toggle_now_playing) {

            MainActivity mainActivity = (MainActivity) getContext();

            if (mainActivity != null) {

                // Without a pager there is no current tab to toggle, so the selection is not
                // handled.
                if (chatPager == null)
                    return false;

                int index = chatPager.getCurrentItem();
                String target = currentTargetName();

                if (AppUtils.isChannelName(target)) {

                    Map nowPlaying = mainActivity.nowPlayingChannels;
                    // The channel counts as enabled only when this network has an entry in
                    // nowPlayingChannels and its list contains the target, ignoring case. A
                    // missing entry means disabled, so the toggle turns it on.
                    boolean isNowPlayingEnabled = (nowPlaying != null && nowPlaying.containsKey(Long.valueOf(networkId)))
                            ? AppUtils.listContainsIgnoreCase(target, (List) mainActivity.nowPlayingChannels.get(Long.valueOf(networkId)))
                            : false;
                    mainActivity.updateNowPlaying(networkId, target, !isNowPlayingEnabled);

                    // Runs DispatchRunnable with the current page index and 0 after 500 ms, on a
                    // Handler bound to the calling thread's looper.
                    new Handler().postDelayed(new DispatchRunnable(index, 0, this), 500);
                }

            }
        }

        return false;
    }

    @Override
    public final void onResume() {

        super.onResume();

        // The instanceof check makes this a no-op when the host is not a MainActivity. It ends any
        // chat action mode left open and restores the network title.
        if (getContext() instanceof MainActivity) {

            MainActivity mainActivity = (MainActivity) getContext();

            ActionMode actionMode = mainActivity.chatActionMode;
            if (actionMode != null)
                actionMode.finish();

            ActionBar actionBar = mainActivity.getSupportActionBar();
            if (actionBar != null)
                actionBar.setTitle(networkName);

        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);

        return;
    }

    @Override
    public final void onStart() {
        super.onStart();

        if (inputField != null) {
            // Re-read on each start, so a change made on the settings screen takes effect when the
            // user returns. True makes the keyboard action IME_ACTION_PREVIOUS, and false makes it
            // IME_ACTION_SEND.
            boolean autoshow = PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getBoolean("co.zalsavik.coreirc.preference.SoftKeyboardScrollback", false);
            inputField.setImeOptions((autoshow) ? EditorInfo.IME_ACTION_PREVIOUS : EditorInfo.IME_ACTION_SEND);
        }
    }

    /**
     * Handles the member context menu registered in onCreateView. It acts on the member at the
     * adapter's pendingPosition and returns true whenever the member list has an adapter, even if
     * the id matched no branch.
     */
    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        if (memberList != null) {

            MemberAdapter adapter = (MemberAdapter) memberList.getAdapter();

            if (adapter != null) {

                Context context = getContext();
                int position = adapter.pendingPosition;
                int id = item.getItemId();

                // pendingPosition must be a valid index into adapter.members, or get throws.
                String target = adapter.members.get(position).nick;
                IrcCommand command = null;

                MainActivity mainActivity = (MainActivity) context;

                String nowTarget = null;
                if (chatPager != null) {
                    int index = chatPager.getCurrentItem();
                    nowTarget = chatPager.getAdapter().getPageTitle(index).toString();
                }
                // Mode and kick actions are guarded by this flag because they name the current
                // page's channel as nowTarget.
                boolean channel = AppUtils.isChannelName(nowTarget);

                String kickReason = null;
                if (mainActivity != null) {
                    // "Bye." is used when the network identity has no kick reason. It stays null
                    // when there is no MainActivity.
                    kickReason = "Bye.";
                    // The network's identity supplies the kick reason when it is not blank.
                    // Otherwise the "Bye." default set above is kept.
                    Network network = mainActivity.findNetwork(networkId);
                    if (network != null && network.identity != null &&
                            !AppUtils.isStringBlank(network.identity.kickReason)) {
                        kickReason = network.identity.kickReason;
                    }
                }

                // 201 sends a query command, 101 opens or selects the member's tab, and 102 and
                // 103 add or remove an ignore entry. Each needs MainActivity except the first two.
                if (id == 201)
                    command = new IrcQueryCommand(target, 3);
                else if (id == 101)
                    openTarget(target);
                else if (id == 102 && mainActivity != null)
                    mainActivity.addIgnore(networkId, target);
                else if (id == 103 && mainActivity != null)
                    mainActivity.removeIgnore(networkId, target);
                else if (id == 3001) {

                    // Seconds since the epoch, so 1234567890123 ms becomes "PING 1234567890".
                    int secondsFromEpoch = (int) (System.currentTimeMillis() / 1000.0);
                    String ping = String.format("PING %d", secondsFromEpoch);

                    command = new IrcMessageCommand(1, target, ping, true);
                }
                else if (id == 3002)
                    command = new IrcMessageCommand(1, target, "TIME", true);
                else if (id == 3003)
                    command = new IrcMessageCommand(1, target, "VERSION", true);
                else if (channel) {

                    // Each pair uses the lower id to add the mode and the higher to remove it. For
                    // example, 4003 gives mode h added and 4004 gives h removed.
                    if (id == 4001 || id == 4002)
                        command = new IrcModeCommand(nowTarget, "o", target, (id == 4001));
                    else if (id == 4003 || id == 4004)
                        command = new IrcModeCommand(nowTarget, "h", target, (id == 4003));
                    else if (id == 4005 || id == 4006)
                        command = new IrcModeCommand(nowTarget, "v", target, (id == 4005));
                    else if (id == 5001)
                        command = new IrcKickUserCommand(nowTarget, target, kickReason);
                    else if (id == 5002)
                        command = new IrcModeCommand(nowTarget, "b", target, true);
                    else if (id == 5003) {

                        // Ban-and-kick sends the ban first and the kick second through direct
                        // calls, leaving command null so nothing is sent twice below.
                        IrcModeCommand mode = new IrcModeCommand(nowTarget, "b", target, true);
                        IrcKickUserCommand kick = new IrcKickUserCommand(nowTarget, target, kickReason);

                        IrcMessages.sendCommand(mode, networkId, context);
                        IrcMessages.sendCommand(kick, networkId, context);

                    }

                }

                if (command != null) {
                    IrcMessages.sendCommand(command, networkId, context);
                }

                return true;
            }

        }

        // Without a member list or adapter the item is passed to the default handling.
        return super.onContextItemSelected(item);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated root is not attached here, because the fragment manager adds it to the
        // container.
        View view = inflater.inflate(co.zalsavik.coreirc.R.layout.fragment_network_chat, container, false);

        chatPager = view.findViewById(co.zalsavik.coreirc.R.id.network_chat_view_pager);
        tabLayout = view.findViewById(co.zalsavik.coreirc.R.id.network_chat_tab_layout);

        inputField = view.findViewById(co.zalsavik.coreirc.R.id.network_chat_text_input);

        boolean autoshow = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("co.zalsavik.coreirc.preference.SoftKeyboardScrollback", false);
            inputField.setImeOptions((autoshow) ? EditorInfo.IME_ACTION_PREVIOUS : EditorInfo.IME_ACTION_SEND);

        sendButton = view.findViewById(co.zalsavik.coreirc.R.id.network_chat_send_button);

        autoCompleteLayout = view.findViewById(co.zalsavik.coreirc.R.id.network_chat_auto_complete_layout);
        autoCompleteGrid = view.findViewById(co.zalsavik.coreirc.R.id.network_chat_auto_complete_grid);

        // Four columns, which matches updateAutoComplete's sizing of 40 dp for up to four items
        // and 80 dp beyond that.
        GridLayoutManager autoCompleteGridLayoutManager = new GridLayoutManager(getContext(), 4);
        autoCompleteGrid.setLayoutManager(autoCompleteGridLayoutManager);

        Context context = getContext();
        ChatGestureListener listener = new ChatGestureListener(this);
        GestureDetector gestureDetector = new GestureDetector(context, listener);

        View chatInfoArea = view.findViewById(co.zalsavik.coreirc.R.id.info_overlay);
        // Touches on the overlay go through a GestureDetector driven by ChatGestureListener.
        chatInfoArea.setOnTouchListener(new GestureTouchListener(gestureDetector));

        memberList = view.findViewById(co.zalsavik.coreirc.R.id.info_members);
        memberList.setLayoutManager(new LinearLayoutManager(context));
        // Long-pressing a member raises the menu that onContextItemSelected handles.
        memberList.setOnCreateContextMenuListener(this);

        // One ChatInputListener instance serves the key, send-button click and editor-action
        // events.
        ChatInputListener inputListener = new ChatInputListener(this);
        inputField.setOnKeyListener(inputListener);
        inputField.addTextChangedListener(new TextWatcherDispatcher(3, this));

        sendButton.setOnClickListener(inputListener);
        inputField.setOnEditorActionListener(inputListener);

        // Assign adapter
        MainActivity mainActivity = (MainActivity) getContext();
        if (mainActivity != null) {
            // The pager adapter is owned by MainActivity per network id, so pages and titles
            // outlive this fragment's views when they are rebuilt.
            chatPager.setAdapter(mainActivity.pagerAdapters.get(networkId));
        }

        // Keeps one page on each side of the current one alive.
        chatPager.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(chatPager);

        // Runs after the tabs are linked to the pager and before the page change listener is
        // added. The initial selection therefore does not reach ChatTabSelectedListener.
        selectPageByTarget();

        // Register the page change listener with the pager
        ChatTabSelectedListener tabListener = new ChatTabSelectedListener(this);
        chatPager.addOnPageChangeListener(tabListener);

        return view;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only portrait and landscape trigger the rebuild that picks up the new orientation's
        // layout.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            try {

                // Detach and reattach the fragment to rebuild its views
                Context context = getContext();
                MainActivity mainActivity = (MainActivity) context;

                FragmentManager fragmentManager = mainActivity.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    transaction.setReorderingAllowed(false);
                transaction.detach(this);
                transaction.attach(this);
                transaction.commit();

            }
            catch (Exception e) {
                // A failure, such as a non-MainActivity host, is printed and the method continues
                // to refreshInfoPanel.
                e.printStackTrace();
            }

        }

        // Ensure accurate topic and member list sizes
        refreshInfoPanel();

        return;
    }

    /**
     * In landscape, shows the divider and side panel only for pages above 0, and fills the title,
     * topic and members for them. In portrait, only the divider is hidden. The index is -1 when
     * there is no pager, which hides both in landscape.
     */
    public final void refreshInfoPanel() {

        int index = (chatPager != null) ? chatPager.getCurrentItem() : -1;

        View chatInfoArea = getView();

        View infoDivider = null;
        View infoLayout = null;

        if (chatInfoArea != null) {
            infoDivider = chatInfoArea.findViewById(co.zalsavik.coreirc.R.id.network_chat_info_divider);
            infoLayout = chatInfoArea.findViewById(co.zalsavik.coreirc.R.id.network_chat_info_layout);
        }

        if (isLandscape()) {

            if (infoDivider != null)
                infoDivider.setVisibility((index > 0) ? View.VISIBLE : View.GONE);
            if (infoLayout != null)
                infoLayout.setVisibility((index > 0) ? View.VISIBLE : View.GONE);

            // Display info panel
            if (chatPager != null && index > 0) {

                ChatPagerAdapter pagerAdapter = (ChatPagerAdapter) chatPager.getAdapter();

                if (pagerAdapter != null) {

                    CharSequence sequence = pagerAdapter.getPageTitle(index);

                    if (sequence != null) {

                        String target = sequence.toString();

                        String topic = null;

                        List<ChannelMember> members = new ArrayList<>();

                        MainActivity mainActivity = (MainActivity) getContext();
                        // Same rule as the show-info action: topic and members are fetched only
                        // for channel names.
                        if (mainActivity != null && AppUtils.isChannelName(target)) {
                            topic = mainActivity.getTopic(networkId, target);
                            members = mainActivity.getChannelMembers(networkId, target);
                        }

                        if (chatInfoArea != null) {
                            TextView tvChannel = chatInfoArea.findViewById(co.zalsavik.coreirc.R.id.info_title);
                            tvChannel.setText(target);

                            updateTopic(topic, target, chatInfoArea);
                            updateMemberList(chatInfoArea, members);

                        }
                    }
                }
            }


        }
        else if (infoDivider != null)
            infoDivider.setVisibility(View.GONE);

        // Forces the pager to re-measure after the panel's visibility may have changed.
        if (chatPager != null) {
            chatPager.invalidate();
            chatPager.requestLayout();
        }

        return;
    }

    /**
     * Items are shown only on a page above 0. Show-info is also hidden in landscape, where the
     * side panel takes its place. Now-playing also needs a channel page.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(co.zalsavik.coreirc.R.menu.menu_network_chat, menu);

        boolean currentTab = (chatPager != null) && (chatPager.getCurrentItem() > 0);

        showInfoItem = menu.findItem(co.zalsavik.coreirc.R.id.action_show_info);
        closeTabItem = menu.findItem(co.zalsavik.coreirc.R.id.action_close_tab);
        nowPlayingItem = menu.findItem(co.zalsavik.coreirc.R.id.action_toggle_now_playing);

            showInfoItem.setVisible(currentTab && !isLandscape());
            closeTabItem.setVisible(currentTab);

            nowPlayingItem.setVisible(currentTab && AppUtils.isChannelName(currentTargetName()));

        // Sets the now-playing title to on or off for the current page.
        updateNowPlayingVisibility((chatPager != null) ? chatPager.getCurrentItem() : DEFAULT_INDEX);

        return;
    }

    /**
     * Without a context, this returns false without reading the configuration.
     */
    public final boolean isLandscape() {
        return getContext() != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Returns the current page title as a String, or null when there is no pager. The pager must
     * have an adapter.
     */
    public final String currentTargetName() {

        if (chatPager != null) {
            int index = chatPager.getCurrentItem();
            return AppUtils.getTextOrDefault(chatPager.getAdapter().getPageTitle(index), null, true);
        }

        return null;
    }

    /**
     * Hides the now-playing item on the status page and on non-channel pages. Otherwise it shows
     * it and sets its title from the nowPlayingChannels lookup. The visibility check reads the
     * current page, while the lookup reads the page at index.
     */
    public final void updateNowPlayingVisibility(int index) {

        if (nowPlayingItem != null) {

            if (index == 0 || !AppUtils.isChannelName(currentTargetName()))
                nowPlayingItem.setVisible(false);
            else {

                nowPlayingItem.setVisible(true);

                boolean isEnabled = false;
                MainActivity mainActivity = (MainActivity) getContext();

                if (mainActivity != null && chatPager != null) {
                    String target = AppUtils.getTextOrDefault(((ChatPagerAdapter) chatPager.getAdapter()).getPageTitle(index), null, true);
                    Map nowPlaying = mainActivity.nowPlayingChannels;
                    // isEnabled stays false when the map lacks this network.
                    isEnabled = (nowPlaying != null && nowPlaying.containsKey(Long.valueOf(networkId)))
                            ? AppUtils.listContainsIgnoreCase(target, (List) mainActivity.nowPlayingChannels.get(Long.valueOf(networkId)))
                            : isEnabled;

                    // Only reached with both MainActivity and a pager present. Otherwise the item
                    // is shown with whatever title it already had.
                    nowPlayingItem.setTitle((isEnabled) ? co.zalsavik.coreirc.R.string.turn_now_playing_off : co.zalsavik.coreirc.R.string.turn_now_playing_on);
                }
            }
        }

        return;
    }

    /**
     * Only the five display preferences listed below trigger a rebind. Every other key is ignored.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // Rerender chat views if necessary
        if (key.equalsIgnoreCase("co.zalsavik.coreirc.preference.MonospacedFont")
         || key.equalsIgnoreCase("co.zalsavik.coreirc.preference.DisplayUrlPreviews")
         || key.equalsIgnoreCase("co.zalsavik.coreirc.preference.DisplayUrlPreviewImages")
         || key.equalsIgnoreCase("co.zalsavik.coreirc.preference.ColouredNicknames")
         || key.equalsIgnoreCase("co.zalsavik.coreirc.preference.EnableTimestamps")) {

            if (chatPager != null) {
                ChatPagerAdapter adapter = (ChatPagerAdapter) chatPager.getAdapter();
                if (adapter != null) {

                    for (int i = 0; i < adapter.pages.size(); i++) {

                        View view = (adapter.pages.size() > i) ? adapter.pages.get(i) : null;
                        if (view != null) {

                            RecyclerView listView = view.findViewById(co.zalsavik.coreirc.R.id.chat_area_message_list);
                            LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();

                            // Finds the last fully visible row before rebinding, so the list does
                            // not jump to the bottom. lastVisibleItem stays -1 when no child is
                            // found.
                            int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                            int lastVisibleItem = -1;

                            View lastVisibleChild = layoutManager.findViewByPosition(lastVisiblePosition);
                            if (lastVisibleChild != null)
                                lastVisibleItem = layoutManager.getPosition(lastVisibleChild);

                            RecyclerView.Adapter tabAdapter = listView.getAdapter();
                            // Taken before the adapter is reset, so it is the index of the last
                            // row at that moment.
                            int lastRow = tabAdapter.getItemCount() - 1;

                            // Setting the same adapter again makes the list rebind all its rows,
                            // which picks up the changed display settings.
                            listView.setAdapter(tabAdapter);

                            // Keeps the reading position when one is known. For example, with 120
                            // rows and row 45 the last fully visible, it scrolls to 45. When that
                            // row is 0 or unknown, it scrolls to row 119.
                            if (lastVisibleItem > 0)
                                lastRow = Math.min(lastVisibleItem, lastRow);

                            listView.scrollToPosition(lastRow);
                        }
                    }

                }
            }
        }

        return;
    }

    /**
     * Anchors info_overlay to one side of its ConstraintLayout. Opening sets startToStart to the
     * layout id and clears startToEnd. Closing does the reverse.
     */
    public static void animateInfoOverlay(View infoLayout, boolean open) {

        // Lays out the root passed in, which must be a ConstraintLayout. The root's own id is the
        // anchor, so anchoring the overlay's start to the root's end places it past the root's end
        // edge.
        ConstraintLayout layout = (ConstraintLayout) infoLayout;

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(layout);

        int layoutId = infoLayout.getId();
        // Any value other than START anchors to the end, and only START or END is ever produced
        // here.
        int alignment = (open) ? ConstraintSet.START : ConstraintSet.END;

        // Connect the overlay to the chosen side of the layout
        ConstraintSet.Constraint constraint = constraintSet.getParameters(co.zalsavik.coreirc.R.id.info_overlay);
        if (constraint != null) {
            ConstraintSet.Layout constraintLayout = constraint.layout;
            if (alignment == ConstraintSet.START) {
                constraintLayout.startToStart = layoutId;
                constraintLayout.startToEnd = ConstraintSet.UNSET;
            }
            else {
                if (alignment != ConstraintSet.END) {
                    StringBuilder builder = new StringBuilder("right to ");
                    String side;
                    switch (alignment) {
                        case ConstraintSet.LEFT:
                            side = "left";
                            break;
                        case ConstraintSet.RIGHT:
                            side = "right";
                            break;
                        case ConstraintSet.TOP:
                            side = "top";
                            break;
                        case ConstraintSet.BOTTOM:
                            side = "bottom";
                            break;
                        case ConstraintSet.BASELINE:
                            side = "baseline";
                            break;
                        case ConstraintSet.START:
                            side = "start";
                            break;
                        case ConstraintSet.END:
                            side = "end";
                            break;
                        default:
                            side = "undefined";
                            break;
                    }
                    throw new IllegalArgumentException(builder.append(side).append(" undefined").toString());
                }
                constraintLayout.startToEnd = layoutId;
                constraintLayout.startToStart = ConstraintSet.UNSET;
            }
        }

        // A 100 ms linear ChangeBounds. It must be started before applyTo so the constraint change
        // is animated rather than applied instantly.
        Transition anim = new ChangeBounds();
            anim.setInterpolator(new LinearInterpolator());
            anim.setDuration(100);

        TransitionManager.beginDelayedTransition(layout, anim);

        constraintSet.applyTo(layout);
        layout.setConstraintSet(null);

        layout.requestLayout();

        return;
    }

    /**
     * Clears cached state for a channel, sends a PART for it, then removes its page. Private chats
     * skip the cache and PART steps and only lose their tab.
     */
    public final void removeChannelTab(String target) {

        MainActivity mainActivity = (MainActivity) getActivity();
        boolean channel = AppUtils.isChannelName(target);
        long networkId = this.networkId;

        if (mainActivity != null) {

            if (channel && mainActivity.messageAdapters.containsKey(networkId)) {

                // Cached message adapters and topics are keyed by the lower-cased channel name. Private
                // chats leave both maps untouched.
                String key = target.toLowerCase();

                ((Map) mainActivity.messageAdapters.get(networkId)).remove(key);
                // Topics are cleared only when the message adapter map has this network. Both
                // removals use the same lower-cased key.
                if (mainActivity.topics.containsKey(networkId))
                    ((Map) mainActivity.topics.get(networkId)).remove(key);

            }
        }

        if (AppUtils.isChannelName(target)) {
            IrcPartCommand command = new IrcPartCommand(target);
            IrcMessages.sendCommand(command, this.networkId, getContext());
        }

        if (chatPager != null) {

            ChatPagerAdapter adapter = (ChatPagerAdapter) chatPager.getAdapter();

            if (adapter != null) {

                // The search starts at 1, so the status page is never removed.
                int index = AppUtils.indexOfIgnoreCase(1, target, adapter.pageTitles);

                if (index > 0) {

                    // Moves to the previous page before removal. With [status, #a, #b], closing #b
                    // selects #a.
                    int selection = index - 1;
                    selection = (selection < 0) ? 0 : selection;

                    chatPager.setCurrentItem(selection);

                    // Titles and pages are removed together under the adapter's lock so the two
                    // lists keep the same indexes.
                    synchronized (adapter.lock) {
                        adapter.pageTitles.remove(index);
                        adapter.pages.remove(index);
                    }

                    adapter.notifyDataSetChanged();

                    chatPager.invalidate();
                    chatPager.requestLayout();

                }

            }

        }

        return;
    }

    /**
     * Selects the page whose title matches target, ignoring case and skipping the status page. If
     * there is none, it asks MainActivity to open one. "/query bob" with a "Bob" tab selects that
     * tab. The pager must be set, or the adapter lookup throws.
     */
    public final void openTarget(String target) {

        hideInfo();

        MainActivity mainActivity = (MainActivity) getContext();
        ChatPagerAdapter pagerAdapter = (ChatPagerAdapter) chatPager.getAdapter();

        if (pagerAdapter != null) {

            int selection = AppUtils.indexOfIgnoreCase(1, target, pagerAdapter.pageTitles);

            if (selection > -1) {
                chatPager.setCurrentItem(selection);
            }
            else {

                if (mainActivity != null) {
                    mainActivity.openChannel(networkId, target, true);
                }
            }

        }

        return;
    }

    /**
     * Inflated without a parent. With a messageAdapter, the list starts at its last row, so 50 messages
     * scroll to row 49. Without one, the list stays empty.
     */
    public static View createChatPageView(LayoutInflater inflater, MessageAdapter messageAdapter) {

        View view = inflater.inflate(co.zalsavik.coreirc.R.layout.view_chat_content, null, false);

        RecyclerView listView = view.findViewById(co.zalsavik.coreirc.R.id.chat_area_message_list);
        listView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));

        if (messageAdapter != null) {
            listView.setAdapter(messageAdapter);

            listView.scrollToPosition(messageAdapter.getItemCount() - 1);
            listView.addOnScrollListener(new BottomScrollListener());
        }

        return view;
    }

    /**
     * Stores non-blank input and moves historyIndex past it. The field is cleared in both cases.
     * After "a" and "b", the index is 2.
     */
    public final void saveInputToHistory() {

        if (inputField != null) {

            if (inputHistory == null)
                inputHistory = new ArrayList();

            String input = AppUtils.getTextOrDefault(inputField.getText(), null, true);

            if (!AppUtils.isStringBlank(input)) {
                inputHistory.add(input);
                historyIndex = inputHistory.size();
            }

            inputField.setText(null);
        }

        return;
    }

    public static void hideAutoComplete(NetworkChatFragment fragment) {

        // Acts only when the popup is visible. It hides the popup and detaches its adapter.
        if (fragment.autoCompleteLayout.getVisibility() == View.VISIBLE) {
            fragment.autoCompleteLayout.setVisibility(View.GONE);
            fragment.autoCompleteGrid.setAdapter(null);
        }

        return;
    }

    /**
     * Steps back one entry and puts it in the field. With history [a, b] and index 2, the first
     * call shows "b" and the next shows "a". Later calls stay on "a" because the index is clamped
     * at 0.
     */
    public static void showPreviousInput(NetworkChatFragment fragment) {

        if (fragment.inputField == null || fragment.inputHistory == null)
            return;

        if (fragment.historyIndex > 0)
            fragment.historyIndex -= 1;

        fragment.historyIndex = Math.max(0, fragment.historyIndex);

        String input = (String) fragment.inputHistory.get(fragment.historyIndex);

        fragment.ignoreTextChange = true;

            fragment.inputField.setText(input);

        fragment.ignoreTextChange = false;

            // Puts the cursor after the recalled text.
            fragment.inputField.setSelection(input.length());

        return;

    }

    /**
     * Handles input when MainActivity reports the network connected, or when there is no
     * MainActivity. Otherwise it shows the no-connection message.
     */
    public static void handleInput(NetworkChatFragment fragment, String input) {

        Context context = fragment.getContext();
        MainActivity mainActivity = (MainActivity) context;

        if (mainActivity == null || mainActivity.isConnected(fragment.networkId)) {

            int index = fragment.chatPager.getCurrentItem();
            String command = null;

            CharSequence textTarget = fragment.chatPager.getAdapter().getPageTitle(index);
            String target = AppUtils.getTextOrDefault(textTarget, null, true);

            // The command word is the text between "/" and the first space. "/me waves" gives "me"
            // and "/part" gives "part". Plain text leaves command null.
            if (input.startsWith("/")) {
                int space = input.indexOf(' ');
                command = (space > -1) ? input.substring(1, space) : input.substring(1);
            }

            // Identify main status window with first character
            if (index == 0)
                target = String.format("$%s", target);


            try {

                if (AppUtils.listContainsIgnoreCase(command, CommandConstants.sysInfoCommands)) {

                    boolean scriptsEnabled = PreferenceManager.getDefaultSharedPreferences(context)
                            .getBoolean("co.zalsavik.coreirc.preference.EnableSysInfo", false);

                    // System-info commands need the EnableSysInfo preference and a non-status
                    // target. They are sent as a local broadcast carrying command, networkId and
                    // target.
                    if (!scriptsEnabled)
                        fragment.showToast(fragment.getString(co.zalsavik.coreirc.R.string.enable_sysinfo_script, command.toUpperCase()));
                    else {

                        if (target.startsWith("$"))
                            fragment.showToast(fragment.getString(co.zalsavik.coreirc.R.string.cannot_output_status_window, command.toUpperCase()));
                        else {

                            Intent intent = new Intent("co.zalsavik.coreirc.Broadcast.SYSINFO_COMMAND");
                            intent.putExtra("command", command);
                            intent.putExtra("networkId", fragment.networkId);
                            intent.putExtra("target", target);

                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intent));
                            fragment.saveInputToHistory();

                        }

                    }

                }
                else if ("QUERY".equalsIgnoreCase(command)) {

                    // Only the first space-separated word of the arguments is used. An empty
                    // argument does nothing and leaves the input in the field.
                    String arguments = Intrinsics.getCommandArgument(input);

                    if (arguments.length() > 0) {
                        String queryTarget = arguments.split(" ")[0];
                        fragment.openTarget(queryTarget);
                        fragment.saveInputToHistory();
                    }
                }
                else if ("IGNORE".equalsIgnoreCase(command)) {

                    // Ignore and unignore do not call saveInputToHistory, so the typed line stays
                    // in the field.
                    String arguments = Intrinsics.getCommandArgument(input);

                   if (arguments.length() > 0) {
                       String user = arguments.split(" ")[0];
                       if (mainActivity != null)
                            mainActivity.addIgnore(fragment.networkId, user);
                   }
                }
                else if ("UNIGNORE".equalsIgnoreCase(command)) {
                    String arguments = Intrinsics.getCommandArgument(input);

                    if (arguments.length() > 0) {
                        String user = arguments.split(" ")[0];
                        if (mainActivity != null)
                            mainActivity.removeIgnore(fragment.networkId, user);
                    }
                }
                else {

                    IrcCommand sendCommand = null;

                    if (input.startsWith("/"))
                        sendCommand = Intrinsics.parseCommandWithContext(input, target, fragment.networkId, fragment.getContext());
                    else {

                        // Plain text is not sent to the status window
                        boolean isValidTarget = (target != null && !target.startsWith("$"));

                        // Plain text goes only to a named, non-status page, so text typed on the
                        // status page produces no command and leads to the command_not_recognised
                        // message.
                        if (isValidTarget)
                            sendCommand = new IrcMessageCommand(1,
                                                                 target, input);
                    }

                    if (sendCommand != null) {
                        IrcMessages.sendCommand(sendCommand, fragment.networkId, fragment.getContext());

                        // A part also closes its tab. The channel is read back by parsing the
                        // command's own IRC line.
                        if (sendCommand instanceof IrcPartCommand) {

                            Message message = IrcMessages.parseMessage(sendCommand.toIrcLine());

                            String tags = (String) message.tags;
                            String params = (String) message.params;

                            if (!AppUtils.isStringBlank(tags))
                                IrcMessages.parseTags(tags);

                            String channel = params;

                            // The first word of the parsed line names the tab to close
                            int space = channel.indexOf(' ');

                            // Params "#a :bye" give a space at index 2, so the channel is "#a".
                            // Params ":#a" have no space, so the colon is stripped.
                            if (space > -1) {
                                channel = channel.substring(0, space);
                                String reason = params.substring(space + 2);
                            }
                            else {
                                channel = (channel.startsWith(":")) ? channel.substring(1) : channel;
                            }

                            fragment.removeChannelTab(channel);
                        }

                        fragment.saveInputToHistory();

                    }
                    else
                        fragment.showToast(fragment.getString(co.zalsavik.coreirc.R.string.command_not_recognised));
                }

            }
            catch (IncompleteCommandException e) {
                // Raised while parsing a slash command that lacks required parts, and reported
                // with the incomplete_command message.
                fragment.showToast(fragment.getString(co.zalsavik.coreirc.R.string.incomplete_command));
            }

        }
        else
            fragment.showToast(fragment.getString(co.zalsavik.coreirc.R.string.no_connection_cannot_send_message));

        return;
    }

    /**
     * Fills the nick autocomplete for channel pages only. The status page and private chats return
     * early. The popup is shown only when search is not blank.
     */
    public static void updateAutoComplete(NetworkChatFragment fragment, String search) {

        if (fragment.chatPager == null)
            return;

        int index = fragment.chatPager.getCurrentItem();

        if (index == 0)
            return;

        ArrayList items = new ArrayList();

        CharSequence textTitle = fragment.chatPager.getAdapter().getPageTitle(index);
        String title = AppUtils.getTextOrDefault(textTitle, null, true);

        if (AppUtils.isChannelName(title)) {

            MainActivity mainActivity = (MainActivity) fragment.getContext();

            List<ChannelMember> members = mainActivity.getChannelMembers(fragment.networkId, title);
            for (ChannelMember member : members)
                items.add(member.nick);

            // A new adapter gets the raw member list. A reused one has its filter reset, its items
            // replaced and sorted, and its first eight names made visible.
            if (fragment.nickCompletionAdapter == null) {
                fragment.nickCompletionAdapter = new AutocompleteAdapter(items);
                fragment.nickCompletionAdapter.listener = new ChatAutocompleteListener(fragment, 0);
            }
            else {

                fragment.nickCompletionAdapter.lastFilter = null;
                fragment.nickCompletionAdapter.allItems = new ArrayList(items);
                Collections.sort(fragment.nickCompletionAdapter.allItems);
                // With 20 members, the first 8 sorted nicks show before filtering.
                List firstItems = fragment.nickCompletionAdapter.allItems.subList(0, Math.min(fragment.nickCompletionAdapter.allItems.size(), 8));
                fragment.nickCompletionAdapter.visibleItems = new ArrayList<>(firstItems);
            }

            if (!AppUtils.isStringBlank(search) && fragment.autoCompleteGrid != null) {

                View visibleChild = null;
                RecyclerView listView = null;

                int firstChildPosition = -1;

                // Remember the scroll position of the current page's message list
                if (fragment.chatPager != null) {

                    ChatPagerAdapter pagerAdapter = (ChatPagerAdapter) fragment.chatPager.getAdapter();
                    if (pagerAdapter != null) {
                        int pagePosition = fragment.chatPager.getCurrentItem();
                        visibleChild = (pagerAdapter.pages.size() > pagePosition) ? pagerAdapter.pages.get(pagePosition) : null;
                    }

                }

                if (visibleChild != null) {

                    listView = visibleChild.findViewById(co.zalsavik.coreirc.R.id.chat_area_message_list);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();

                    // The message list's first visible row is remembered because resizing the
                    // popup can shift the list. It is restored at the end.
                    firstChildPosition = layoutManager.findFirstVisibleItemPosition();

                }

                fragment.nickCompletionAdapter.filter((search.length() > 0) ? search : null);

                if (fragment.autoCompleteGrid.getAdapter() != fragment.nickCompletionAdapter)
                    fragment.autoCompleteGrid.setAdapter(fragment.nickCompletionAdapter);

                if (fragment.autoCompleteLayout.getVisibility() != View.VISIBLE)
                    fragment.autoCompleteLayout.setVisibility(View.VISIBLE);

                int size = fragment.nickCompletionAdapter.getItemCount();
                // No matches give height 0, one to four give one 40 dp row, and more give 80 dp.
                // At density 2.0, 40 dp becomes (int)(80.5) = 80 px.
                int height = (size == 0) ? 0 : (size <= 4) ? 40 : 80;

                fragment.autoCompleteLayout.getLayoutParams().height = (height != 0)
                        ? (int) (height * fragment.getResources().getDisplayMetrics().density + 0.5F) : 0;

                // Returns the message list to the row that was first visible before the popup
                // changed size.
                if (listView != null && firstChildPosition > -1)
                    listView.scrollToPosition(firstChildPosition);

            }

        }

        return;
    }

    /**
     * A "$" target maps to page 0. Otherwise, a match at index 0 is ignored. The list scrolls only
     * when its MessageAdapter follows the latest message.
     */
    public final void scrollToLatest(String target) {

        if (target == null)
            return;

        if (chatPager != null) {

            ChatPagerAdapter adapter = (ChatPagerAdapter) chatPager.getAdapter();

            if (adapter != null) {

                View visibleChild = null;
                RecyclerView listView;
                MessageAdapter chatAdapter;

                if (target.startsWith("$"))
                    visibleChild = adapter.pages.get(0);
                else {

                    int selection = AppUtils.indexOfIgnoreCase(0, target, adapter.pageTitles);

                    if (selection > 0)
                        visibleChild = adapter.pages.get(selection);

                }

                if (visibleChild != null) {

                    listView = visibleChild.findViewById(co.zalsavik.coreirc.R.id.chat_area_message_list);
                    chatAdapter = (MessageAdapter) listView.getAdapter();

                    // followLatest is MessageAdapter's flag. With 30 rows the list moves to row
                    // 29, and a reader who scrolled back is left where they are.
                    if (chatAdapter != null && chatAdapter.followLatest)
                        listView.scrollToPosition(listView.getAdapter().getItemCount() - 1);

                }

            }

        }

        return;
    }
}
