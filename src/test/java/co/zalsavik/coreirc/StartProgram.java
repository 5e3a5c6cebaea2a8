/*
 * Starts MainActivity through AppHost as a launch would and checks the service, the first screen,
 * the drawer and the main menu. Two tests also draw the screen to a PNG under target. Native
 * graphics mode lets Robolectric render real pixels for those images.
 */
package co.zalsavik.coreirc;

import static co.zalsavik.coreirc.AppHost.content;
import static co.zalsavik.coreirc.AppHost.drawerTitles;
import static co.zalsavik.coreirc.AppHost.mainMenu;
import static co.zalsavik.coreirc.AppHost.printScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import app.ui.AboutFragment;
import app.ui.IdentitiesFragment;
import app.ui.NetworkChatFragment;
import app.ui.HomeFragment;
import app.ui.NetworksFragment;
import app.ui.SettingsFragment;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program as the system does: the launcher creates MainActivity, which starts
 * ConnectionManagerService; start-up settles, the screen is drawn to target/screen.png and the
 * texts on it are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    @Rule public final AppHost host = new AppHost();

    @Test
    public void firstStartShowsTheLandingScreen() throws Exception {
        // The seeded networks are not shown in the drawer until the user picks them.
        MainActivity activity = host.start();
        assertNotNull("the service was started and created", host.service);
        // With no network chosen for the drawer, the home screen is shown, and the drawer offers
        // only the entry to configure networks.
        assertTrue(content(activity) instanceof HomeFragment);
        assertTrue(activity.findViewById(R.id.button_landing_networks).isShown());
        assertEquals("Configure networks", drawerTitles(activity).get(0));
        printScreen(activity, new File("target/screen.png"));
    }

    @Test
    public void drawerListsTheNetworksChosenForIt() throws Exception {
        // This runs before start so that the drawer is built from these two marked networks.
        AppHost.sql("UPDATE network SET display_in_nav = 1 WHERE name IN ('Libera Chat', 'OFTC')");

        MainActivity activity = host.start();
        assertEquals(Arrays.asList("Libera Chat", "OFTC"), drawerTitles(activity));
        // The first network of the drawer opens its chat screen.
        assertTrue(content(activity) instanceof NetworkChatFragment);
        // With networks in the drawer, the first one, Libera Chat, is opened instead of the home
        // screen.
        assertEquals("Libera Chat", ((NetworkChatFragment) content(activity)).networkName);
        printScreen(activity, new File("target/screen-networks.png"));
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        MainActivity activity = host.start();
        int[] entries = {R.id.nav_item_networks, R.id.nav_item_identities, R.id.nav_item_settings,
                R.id.nav_item_about};
        Class<?>[] screens = {NetworksFragment.class, IdentitiesFragment.class, SettingsFragment.class,
                AboutFragment.class};
        // entries and screens are parallel arrays: clicking entries[i] must leave screens[i] as
        // the content. settle lets the fragment swap finish before the check.
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            host.settle();
            assertEquals(screens[i], content(activity).getClass());
        }
    }

    @Test
    public void mainMenuHasItsItems() {
        MainActivity activity = host.start();
        Menu menu = mainMenu(activity);
        // The resource entry name is the failure message, so a missing item is named.
        for (int id : new int[] {R.id.action_connect, R.id.action_disconnect, R.id.action_channel_list,
                R.id.action_extra_commands, R.id.action_logs, R.id.action_notifications})
            assertNotNull(activity.getResources().getResourceEntryName(id), menu.findItem(id));
    }
}
