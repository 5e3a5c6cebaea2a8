package co.zalsavik.coreirc;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dcc.ReconnectThread;
import app.irc.Message;
import app.irc2.IrcConnection;
import app.storage.IrcDatabaseHelper;
import app.ui.lists.MessageAdapter;

import co.zalsavik.coreirc.service.ConnectionManagerService;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import keystore.AndroidKeyStoreStub;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The program's host under Robolectric, as the system would run it: the launcher creates
 * MainActivity, which starts ConnectionManagerService; settle() runs started services, background
 * tasks and main-thread work until start-up (or a user action) has settled. Tests declare it as a
 * {@code @Rule}: it is made with the test, before its {@code @Before} methods, and closed after its
 * {@code @After} methods.
 */
public class AppHost extends ExternalResource {
    /** The id of the network addLocalNetwork() sets up. */
    public static final long NETWORK = 100;
    /**
     * AsyncTask work waits here and runs only inside settle(), on the test thread. The queue is
     * concurrent because a task may be started from any thread, including a connection thread.
     */
    private final ConcurrentLinkedQueue<Runnable> background = new ConcurrentLinkedQueue<>();
    /**
     * Null until settle() sees the first started service. Later start intents go to the same
     * instance, so a test has at most one service.
     */
    public ServiceController<ConnectionManagerService> service;
    public ActivityController<MainActivity> controller;
    /**
     * Each start command gets the next id, counting from 1, so no two starts share one.
     */
    private int startId;

    public AppHost() {
        // A new process for each test: no receivers left from an earlier test's activities and
        // service in the process-wide LocalBroadcastManager.
        try {
            java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            // The field is static, so the receiver is null. The next getInstance() builds a fresh
            // manager for this test's application.
            instance.set(null, null);
            // Night-mode changes re-create every screen AppCompat still tracks.
            java.lang.reflect.Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
            delegates.setAccessible(true);
            ((java.util.Collection<?>) delegates.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // If a library lacks these fields, every test stops here instead of sharing state with
            // the one before.
            throw new IllegalStateException(e);
        }
        // The device keystore stand-in and BouncyCastle "BC"; start-up checks the app's key pair.
        AndroidKeyStoreStub.register();
        // This must run before any screen starts, or a task started during create() would run
        // outside settle().
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    @Override
    protected void after() {
        // Runs after the test's @After methods.
        close();
    }

    /** Ends the program as the end of its process would: screen, connections and service. */
    public void close() {
        // Skipped when the screen is already destroyed, because destroying it twice would throw.
        if (controller != null && !controller.get().isDestroyed()) {
            try {
                controller.pause().stop().destroy();
            } catch (IllegalStateException recreatedMeanwhile) {
                // A theme or night-mode change re-created the screen under another instance.
            }
        }
        if (service != null) {
            for (ReconnectThread thread : service.get().connectionThreads.values()) {
                // Set before the quit, so the flag is already true when the connection closes.
                thread.stopped = true;
                try {
                    // Failures are ignored because the thread must still be joined whether or not
                    // the quit went out.
                    thread.session.quit("", false);
                } catch (IOException | RuntimeException ignored) {
                }
                // A connection still reading would broadcast into the next test's service.
                try {
                    // The join is capped at 5 s so a thread that never ends cannot hang the run.
                    thread.join(5000);
                } catch (InterruptedException ignored) {
                }
            }
            // Destroyed only after its connection threads have ended or timed out.
            service.destroy();
        }
        // The executor override is static, so it must not reach the next test's fresh queue.
        ShadowPausedAsyncTask.reset();
    }

    /** The network a user set up for the local test server: id 100, "Local", shown in the drawer. */
    public static void addLocalNetwork() {
        // The id must equal NETWORK, since tab(), messageAdapter() and session() look the network
        // up by it.
        sql("INSERT INTO network (id, identity_id, name, display_in_nav) VALUES (100, 1, 'Local', 1)",
                "INSERT INTO server (network_id, host, port, network_default) VALUES (100, '"
                        + IrcTestClient.HOST + "', " + IrcTestClient.PORT + ", 1)");
    }

    /** Runs the statements on the app's database. */
    public static void sql(String... statements) {
        // Each call opens and closes its own helper. Statements run one by one with no
        // transaction, so if one throws, the earlier ones stay applied.
        IrcDatabaseHelper helper = new IrcDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase database = helper.getWritableDatabase();
        for (String statement : statements)
            database.execSQL(statement);
        helper.close();
    }

    /** The app's default preferences (co.zalsavik.coreirc_preferences). */
    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The notifications the app has posted. */
    public static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Collects the local broadcasts with these actions from now on. */
    public static List<Intent> received(String... actions) {
        // The test reads this list while receivers add to it. Copy-on-write iteration never throws
        // ConcurrentModificationException.
        List<Intent> received = new CopyOnWriteArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions)
            filter.addAction(action);
        // The receiver is never unregistered. It lives on this test's manager until the next
        // AppHost replaces that manager, and it sees only broadcasts sent after this call.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }

    /** The system lists the started service as running (as it does while the service lives). */
    public static void listServiceAsRunning(Context context) {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, ConnectionManagerService.class);
        // This replaces the whole list, so only this service is listed.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Arrays.asList(running));
    }

    /** The main menu of the toolbar. */
    public static Menu mainMenu(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Picks a main-menu item; the caller settles. */
    public static void menu(MainActivity activity, int id) {
        activity.onOptionsItemSelected(mainMenu(activity).findItem(id));
    }

    /** Starts the program, chooses Connect in the menu and waits until network 100 has registered (376). */
    public MainActivity connected() throws InterruptedException {
        MainActivity activity = start();
        menu(activity, R.id.action_connect);
        // This uses real time: the local test server must be up, or the wait fails after 15 s.
        assertTrue("registered", await(() -> tab(activity, "$Local").contains("376"), 15000));
        return activity;
    }

    /** Connects network 100 as connected() does and joins the channel from the chat input. */
    public MainActivity connectAndJoin(String channel) throws InterruptedException {
        MainActivity activity = connected();
        type(activity, "/join " + channel);
        assertTrue("joined", await(() -> tab(activity, channel).contains("JOIN"), 10000));
        return activity;
    }

    /** Types the text in the chat input and sends it. */
    public void type(MainActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.network_chat_text_input)).setText(text);
        activity.findViewById(R.id.network_chat_send_button).performClick();
        // Only local effects settle here. Server replies arrive later and need await().
        settle();
    }

    /** The chat of a tab of network 100, or null before the tab opens. */
    public static MessageAdapter messageAdapter(MainActivity activity, String target) {
        return (MessageAdapter) ((Map) activity.messageAdapters.get(NETWORK)).get(target);
    }

    /** The rows of a tab of network 100 as shown. */
    public static String tab(MainActivity activity, String target) {
        MessageAdapter view = messageAdapter(activity, target);
        StringBuilder rows = new StringBuilder();
        if (view != null)
            for (Message message : view.messages)
                rows.append(message.command).append(' ').append(message.formatDisplay()).append('\n');
        return rows.toString();
    }

    /** The connection of network 100. */
    public IrcConnection session() {
        return service.get().connectionThreads.get(NETWORK).session;
    }

    /** Answers yes to the question shown last. */
    public void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The texts the window shows now (snackbars included). */
    public static String screen(Window window) {
        return texts(window.getDecorView()).toString();
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    /** Picks an entry of a drop-down as a tap on it does. */
    public void pick(AutoCompleteTextView field, int position) {
        // The click listener gets a list holding the field's adapter, as the popup itself would
        // pass, and no row view.
        ListView popup = new ListView(field.getContext());
        popup.setAdapter(field.getAdapter());
        // False sets the text without filtering, so the drop-down does not open again.
        field.setText(field.getAdapter().getItem(position).toString(), false);
        // The adapter position doubles as the row id.
        field.getOnItemClickListener().onItemClick(popup, null, position, position);
        settle();
    }

    /** Scrolls the shown preference list to the preference and returns its row. */
    public RecyclerView.ViewHolder preferenceRow(RecyclerView list, String key) {
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.scrollToPosition(position);
        // A row is laid out only after the scroll settles. Until then
        // findViewHolderForAdapterPosition returns null.
        settle();
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Starts the program from the launcher and lets start-up settle. */
    public MainActivity start() {
        return start(null);
    }

    /** Starts MainActivity with the intent (null: the launcher's) and lets start-up settle. */
    public MainActivity start(Intent intent) {
        // visible() attaches the window. Without it, isShown() is false and texts() finds nothing.
        controller = Robolectric.buildActivity(MainActivity.class, intent).create().start().resume().visible();
        settle();
        return controller.get();
    }

    /**
     * Runs started services, background tasks and main-thread work (with a little clock time for
     * posted frames) until a round finds nothing new to do.
     */
    public void settle() {
        Application application = RuntimeEnvironment.getApplication();
        int quiet = 0;
        // This stops after two quiet rounds in a row, or after 50 rounds. Work that keeps posting
        // itself therefore ends after at most 2.5 s of looper clock (50 × 50 ms).
        for (int round = 0; round < 50 && quiet < 2; round++) {
            boolean worked = false;
            Intent started;
            while ((started = shadowOf(application).getNextStartedService()) != null) {
                // The first started intent creates the service, and every intent, the first
                // included, is delivered as a start command. Services started during a start
                // command are picked up by this same loop.
                if (service == null)
                    service = Robolectric.buildService(ConnectionManagerService.class, started).create();
                service.withIntent(started).startCommand(0, ++startId);
                worked = true;
            }
            Runnable task;
            // Anything a task posts to the main thread runs below in the same round.
            while ((task = background.poll()) != null) {
                task.run();
                worked = true;
            }
            ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
            // This is read before idleFor(), which empties the queue.
            worked |= !mainLooper.isIdle();
            // The 50 ms of clock lets delayed posts such as frames run, not just due ones.
            mainLooper.idleFor(Duration.ofMillis(50));
            quiet = worked ? 0 : quiet + 1;
        }
    }

    /** Settles again and again, for real time as network threads work, until the condition holds. */
    public boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        // Wall-clock time, because connection threads run in real time while the looper clock only
        // moves in settle().
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            settle();
            if (condition.getAsBoolean())
                return true;
            // Gives connection threads time to receive before the next round.
            Thread.sleep(50);
        }
        return false;
    }

    /** The screen shown in the content frame. */
    public static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The titles of the navigation drawer's entries, in order. */
    public static List<String> drawerTitles(MainActivity activity) {
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < drawer.size(); i++)
            titles.add(String.valueOf(drawer.getItem(i).getTitle()));
        return titles;
    }

    /** Draws the window into a PNG and prints its path, the texts shown and the drawer entries. */
    public static void printScreen(MainActivity activity, File png) throws Exception {
        // The absolute form gives a bare file name a parent to create.
        png.getAbsoluteFile().getParentFile().mkdirs();
        View decor = activity.getWindow().getDecorView();
        // The size is fixed at 1080×1920 pixels whatever the test's qualifiers, so every image is
        // the same size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
        System.out.println("Visible texts: " + texts(decor));
        System.out.println("Drawer: " + drawerTitles(activity));
    }

    /** Adds the texts of the shown TextViews under the view to the list, in layout order. */
    private static void collectTexts(View view, List<String> texts) {
        // isShown() also checks ancestors, so a hidden subtree is skipped whole.
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank and whitespace-only texts are left out.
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
