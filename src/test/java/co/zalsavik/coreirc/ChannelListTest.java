/*
 * Drives the channel list screen against the local server, using helper clients that create
 * channels. It checks listing, filtering by name and topic, sorting, refresh, and joining one or
 * several channels. openList opens the screen from the menu and sets a filter that matches exactly
 * the three channels a test created. It then waits until three rows show. row and rows read only
 * the RecyclerView's laid-out child views, so a channel counts only if it is on screen. The tests
 * run on a 400x900 dp screen, and each test's channel names carry their own suffix so other
 * channels on the shared server are filtered out.
 */
package co.zalsavik.coreirc;

import static co.zalsavik.coreirc.AppHost.content;
import static co.zalsavik.coreirc.AppHost.menu;
import static co.zalsavik.coreirc.AppHost.screen;
import static co.zalsavik.coreirc.AppHost.tab;
import static co.zalsavik.coreirc.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ChannelListFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A user lists the channels of the local server, filters and sorts them and joins some. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h900dp")
public class ChannelListTest {
    @Rule public final AppHost host = new AppHost();

    @Before
    public void setUp() {
        // Runs before each test so the local network exists in the database before connected()
        // starts the activity.
        AppHost.addLocalNetwork();
    }

    /** Opens the channel list from the main menu and waits for the three channels. */
    ChannelListFragment openList(MainActivity activity, String filter) throws Exception {
        menu(activity, R.id.action_channel_list);
        host.settle();
        // The cast fails if the menu action did not put the channel list fragment in the content
        // area.
        ChannelListFragment fragment = (ChannelListFragment) content(activity);
        ((EditText) fragment.getView().findViewById(R.id.channel_list_input_filter)).setText(filter);
        assertTrue("listed", host.await(() -> rows(fragment).size() == 3, 15000));
        return fragment;
    }

    @Test
    public void listFilterAndSort() throws Exception {
        // ann joins only #list8b, so it has two members while the other two channels have one. The
        // second sort option relies on this to put #list8b first.
        try (IrcTestClient bob = new IrcTestClient("bob8"); IrcTestClient ann = new IrcTestClient("ann8")) {
            bob.send("JOIN #list8a,#list8b,#list8c");
            ann.send("JOIN #list8b");
            bob.send("TOPIC #list8c :quince8 pie");
            MainActivity activity = host.connected();
            ChannelListFragment fragment = openList(activity, "list8");
            List<String> texts = texts(fragment.getView());
            // "Updated " comes from the label that shows when the list was last fetched.
            assertTrue(texts.toString(), texts.contains("quince8 pie") && texts.toString().contains("Updated "));
            // The filter matches topics too.
            ((EditText) fragment.getView().findViewById(R.id.channel_list_input_filter)).setText("quince8");
            // Only #list8c has the topic "quince8 pie", so a single row shows that the filter
            // searches topics.
            assertTrue(host.await(() -> rows(fragment).equals(List.of("#list8c")), 5000));
            ((EditText) fragment.getView().findViewById(R.id.channel_list_input_filter)).setText("list8");
            sort(fragment, 1);
            assertEquals(List.of("#list8c", "#list8b", "#list8a"), rows(fragment));
            sort(fragment, 2);
            assertEquals("#list8b", rows(fragment).get(0));
            // Refreshing is detected by lastUpdatedDate changing. equals compares the exact time,
            // so any new fetch passes.
            Date listed = fragment.lastUpdatedDate;
            fragment.getView().findViewById(R.id.channel_list_button_list).performClick();
            assertTrue(host.await(() -> !listed.equals(fragment.lastUpdatedDate), 10000));
        }
    }

    @Test
    public void joinOneOrSeveral() throws Exception {
        try (IrcTestClient bob = new IrcTestClient("bob8j")) {
            bob.send("JOIN #join8a,#join8b,#join8c");
            MainActivity activity = host.connected();
            ChannelListFragment fragment = openList(activity, "join8");
            row(fragment, "#join8a").performClick();
            host.settle();
            // The first click asks for confirmation, and yes() accepts it before the test waits
            // for the JOIN in the new tab.
            host.yes();
            assertTrue(host.await(() -> tab(activity, "#join8a").contains("JOIN"), 10000));
            menu(activity, R.id.action_channel_list);
            host.settle();
            // The fragment reference from before is used again here, so the test relies on the
            // menu showing that same fragment.
            row(fragment, "#join8a").performClick();
            host.settle();
            assertTrue(screen(activity.getWindow()).contains("Already in #join8a"));
            // A long press starts multi-select with #join8b, and the following click adds #join8c.
            row(fragment, "#join8b").performLongClick();
            row(fragment, "#join8c").performClick();
            host.settle();
            // The join item is taken from the action mode's own menu and handed straight to the
            // fragment's handler instead of being tapped.
            fragment.onActionItemClicked(fragment.actionMode, fragment.actionMode.getMenu().findItem(R.id.action_join));
            host.settle();
            host.yes();
            assertTrue(host.await(() -> tab(activity, "#join8b").contains("JOIN")
                    && tab(activity, "#join8c").contains("JOIN"), 10000));
            // A LIST typed in the chat refreshes the list, which is no longer shown.
            Date listed = fragment.lastUpdatedDate;
            host.type(activity, "/list");
            assertTrue(host.await(() -> !listed.equals(fragment.lastUpdatedDate), 10000));
        }
    }

    /** Picks a sort option from the dropdown. */
    void sort(ChannelListFragment fragment, int option) {
        // option is the index in the dropdown. In listFilterAndSort, option 1 gives descending
        // names and option 2 puts the channel with the most members first.
        host.pick(fragment.getView().findViewById(R.id.channel_list_autocomplete_sort_by), option);
    }

    /**
     * Returns the first laid-out row that has a text exactly equal to the channel. A row that is
     * scrolled off or not yet bound fails with an AssertionError.
     */
    static View row(ChannelListFragment fragment, String channel) {
        RecyclerView list = fragment.getView().findViewById(R.id.channel_list_view);
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(channel))
                return list.getChildAt(i);
        throw new AssertionError(channel + " not shown");
    }

    /** The channel names shown, in order. */
    static List<String> rows(ChannelListFragment fragment) {
        RecyclerView list = fragment.getView().findViewById(R.id.channel_list_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(texts(list.getChildAt(i)).get(0));
        return names;
    }
}
