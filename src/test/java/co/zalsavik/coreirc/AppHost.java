package co.zalsavik.coreirc;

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

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dcc.ReconnectThread;
import app.storage.IrcDatabaseHelper;

import co.zalsavik.coreirc.service.ConnectionManagerService;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import keystore.AndroidKeyStoreStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The program's host under Robolectric, as the system would run it: the launcher creates
 * MainActivity, which starts ConnectionManagerService; settle() runs started services, background
 * tasks and main-thread work until start-up (or a user action) has settled.
 */
public class AppHost {
    public final ConcurrentLinkedQueue<Runnable> background = new ConcurrentLinkedQueue<>();
    public ServiceController<ConnectionManagerService> service;
    public ActivityController<MainActivity> controller;
    private int startId;

    public AppHost() {
        // A new process for each test: no receivers left from an earlier test's activities and
        // service in the process-wide LocalBroadcastManager.
        try {
            java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            // Night-mode changes re-create every screen AppCompat still tracks.
            java.lang.reflect.Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
            delegates.setAccessible(true);
            ((java.util.Collection<?>) delegates.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // The device keystore stand-in and BouncyCastle "BC"; start-up checks the app's key pair.
        AndroidKeyStoreStub.register();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    /** Ends the program as the end of its process would: screen, connections and service. */
    public void close() {
        if (controller != null && !controller.get().isDestroyed()) {
            try {
                controller.pause().stop().destroy();
            } catch (IllegalStateException recreatedMeanwhile) {
                // A theme or night-mode change re-created the screen under another instance.
            }
        }
        if (service != null) {
            for (ReconnectThread thread : service.get().connectionThreads.values()) {
                thread.stopped = true;
                try {
                    thread.session.quit("", false);
                } catch (IOException | RuntimeException ignored) {
                }
            }
            service.destroy();
        }
        ShadowPausedAsyncTask.reset();
    }

    /** The network a user set up for the local test server: id 100, "Local", shown in the drawer. */
    public static void addLocalNetwork() {
        IrcDatabaseHelper helper = new IrcDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase database = helper.getWritableDatabase();
        database.execSQL("INSERT INTO network (id, identity_id, name, display_in_nav) VALUES (100, 1, 'Local', 1)");
        database.execSQL("INSERT INTO server (network_id, host, port, network_default) VALUES (100, '"
                + IrcTestClient.HOST + "', " + IrcTestClient.PORT + ", 1)");
        helper.close();
    }

    public MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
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

    /** Settles again and again, for real time as network threads work, until the condition holds. */
    public boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            settle();
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(50);
        }
        return false;
    }

    public static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static List<String> drawerTitles(MainActivity activity) {
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < drawer.size(); i++)
            titles.add(String.valueOf(drawer.getItem(i).getTitle()));
        return titles;
    }

    /** Draws the window into a PNG and prints its path, the texts shown and the drawer entries. */
    public static void printScreen(MainActivity activity, File png) throws Exception {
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

    /** The texts of the shown TextViews under a view, in layout order. */
    public static void collectTexts(View view, List<String> texts) {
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
