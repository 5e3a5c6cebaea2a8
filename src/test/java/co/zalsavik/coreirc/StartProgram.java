package co.zalsavik.coreirc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.storage.IrcDatabaseHelper;
import app.ui.AboutFragment;
import app.ui.ChannelListFragment2;
import app.ui.ChatInputFragment;
import app.ui.HomeFragment;
import app.ui.NetworksFragment;
import app.ui.SettingsFragment;

import co.zalsavik.coreirc.service.ConnectionManagerService;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import keystore.AndroidKeyStoreStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the program as the system does: the launcher creates MainActivity, which starts
 * ConnectionManagerService; start-up settles, the screen is drawn to target/screen.png and the
 * texts on it are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    private final ConcurrentLinkedQueue<Runnable> background = new ConcurrentLinkedQueue<>();
    private ServiceController<ConnectionManagerService> service;
    private int startId;

    @Before
    public void setUp() {
        // The device keystore stand-in and BouncyCastle "BC"; start-up checks the app's key pair.
        AndroidKeyStoreStub.register();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    @After
    public void tearDown() {
        ShadowPausedAsyncTask.reset();
    }

    @Test
    public void firstStartShowsTheLandingScreen() throws Exception {
        // The seeded networks are not shown in the drawer until the user picks them.
        MainActivity activity = start();
        assertNotNull("the service was started and created", service);
        assertTrue(content(activity) instanceof HomeFragment);
        assertTrue(activity.findViewById(R.id.button_landing_networks).isShown());
        assertEquals("Configure networks", drawerTitles(activity).get(0));
        printScreen(activity, new File("target/screen.png"));
    }

    @Test
    public void drawerListsTheNetworksChosenForIt() throws Exception {
        IrcDatabaseHelper helper = new IrcDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase database = helper.getWritableDatabase();
        database.execSQL("UPDATE network SET display_in_nav = 1 WHERE name IN ('Libera Chat', 'OFTC')");
        helper.close();

        MainActivity activity = start();
        assertEquals(Arrays.asList("Libera Chat", "OFTC"), drawerTitles(activity));
        // The first network of the drawer opens its chat screen.
        assertTrue(content(activity) instanceof ChatInputFragment);
        assertEquals("Libera Chat", ((ChatInputFragment) content(activity)).networkName);
        printScreen(activity, new File("target/screen-networks.png"));
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        MainActivity activity = start();
        int[] entries = {R.id.nav_item_networks, R.id.nav_item_identities, R.id.nav_item_settings,
                R.id.nav_item_about};
        Class<?>[] screens = {NetworksFragment.class, ChannelListFragment2.class, SettingsFragment.class,
                AboutFragment.class};
        for (int i = 0; i < entries.length; i++) {
            activity.findViewById(entries[i]).performClick();
            settle();
            assertEquals(screens[i], content(activity).getClass());
        }
    }

    @Test
    public void mainMenuHasItsItems() {
        MainActivity activity = start();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        for (int id : new int[] {R.id.action_connect, R.id.action_disconnect, R.id.action_channel_list,
                R.id.action_extra_commands, R.id.action_logs, R.id.action_notifications})
            assertNotNull(activity.getResources().getResourceEntryName(id), menu.findItem(id));
    }

    private MainActivity start() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        settle();
        return controller.get();
    }

    /**
     * Runs started services, background tasks and main-thread work (with a little clock time for
     * posted frames) until a round finds nothing new to do.
     */
    private void settle() {
        Application application = RuntimeEnvironment.getApplication();
        int quiet = 0;
        for (int round = 0; round < 50 && quiet < 2; round++) {
            boolean worked = false;
            Intent started;
            while ((started = shadowOf(application).getNextStartedService()) != null) {
                if (service == null)
                    service = Robolectric.buildService(ConnectionManagerService.class, started).create();
                service.withIntent(started).startCommand(0, ++startId);
                worked = true;
            }
            Runnable task;
            while ((task = background.poll()) != null) {
                task.run();
                worked = true;
            }
            ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
            worked |= !mainLooper.isIdle();
            mainLooper.idleFor(Duration.ofMillis(50));
            quiet = worked ? 0 : quiet + 1;
        }
    }

    private static List<String> drawerTitles(MainActivity activity) {
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < drawer.size(); i++)
            titles.add(String.valueOf(drawer.getItem(i).getTitle()));
        return titles;
    }

    /** Draws the window into a PNG and prints its path, the texts shown and the drawer entries. */
    private static void printScreen(MainActivity activity, File png) throws Exception {
        png.getAbsoluteFile().getParentFile().mkdirs();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        System.out.println("Screen: " + png.getAbsolutePath());
        System.out.println("Visible texts: " + texts);
        System.out.println("Drawer: " + drawerTitles(activity));
    }

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0)
                texts.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collectTexts(group.getChildAt(i), texts);
        }
    }
}
