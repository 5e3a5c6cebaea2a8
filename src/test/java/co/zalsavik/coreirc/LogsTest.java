/*
 * Seeds four PRIVMSG rows for one network into the app database before each test, all dated on the
 * day the date picker offers first. The tests then drive the logs export screen and the storage
 * screen the way a user would. The export test picks a network, a channel and a range from hour 10
 * to hour 11, then checks that only the 10:30 #coreirc line is written under files/logs and shared
 * through a chooser. The other tests cover per-chat sizes and deletion on the storage screen, the
 * empty state, and a write that fails.
 */
package co.zalsavik.coreirc;

import static co.zalsavik.coreirc.AppHost.content;
import static co.zalsavik.coreirc.AppHost.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import app.irc.Message;
import app.irc.Network;
import app.storage.IrcDatabaseHelper;
import app.ui.LogsFragment;
import app.ui.MessageStoreFragment;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.timepicker.MaterialTimePicker;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Chat logs export and the message storage screen, over messages stored as the app stores them. */
@RunWith(RobolectricTestRunner.class)
public class LogsTest {
    @Rule public final AppHost host = new AppHost();
    /**
     * Today's UTC date in year-month-day form; it is shared by the stored timestamps and the
     * expected export line, so both use the same date whatever the local zone.
     */
    private String day;

    @Before
    public void setUp() {
        // The day the date picker offers first: today, as a UTC date.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(MaterialDatePicker.todayInUtcMilliseconds());
        // The < flag reuses the same calendar argument for month and day, giving a four-digit year
        // followed by a two-digit month and a two-digit day.
        day = String.format("%tY-%<tm-%<td", utc);
        Network network = new Network();
        network.name = "Libera Chat";
        List<Message> messages = new ArrayList<>();
        // Three rows on #coreirc sit before, inside and after the 10 to 11 range, and a 10:45 row
        // is on another channel, so the export must filter by both time and target.
        String[][] rows = {{"09:00", "#coreirc", "before"}, {"10:30", "#coreirc", "inside"},
                {"11:30", "#coreirc", "after"}, {"10:45", "#other", "other channel"}};
        for (String[] row : rows) {
            Message message = new Message();
            message.network = network;
            message.nickname = "Core1234";
            // Stored times are date-time text with milliseconds and no zone, for example day +
            // "T10:30:00.000".
            message.time = day + "T" + row[0] + ":00.000";
            message.command = "PRIVMSG";
            message.sender = "alice!a@example.org";
            message.target = row[1];
            message.body = row[2];
            messages.add(message);
        }
        IrcDatabaseHelper helper = new IrcDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase database = helper.getWritableDatabase();
        // Uses the app's own insert routine, so the rows have the same storage format the screens
        // read.
        IrcDatabaseHelper.insertMessages(messages, database);
        helper.close();
    }

    /**
     * Opens the logs screen from the options menu and lets pending work finish; the cast throws if
     * another fragment is the content.
     */
    private LogsFragment openLogs(MainActivity activity) {
        menu(activity, R.id.action_logs);
        host.settle();
        return (LogsFragment) content(activity);
    }

    private static boolean showsText(MainActivity activity, int text) {
        // True when the window's collected texts contain the resolved string resource.
        return AppHost.texts(activity.getWindow().getDecorView()).contains(activity.getString(text));
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Sends a down and an up at the same instant at point (1,1), a touch tap rather than a
        // click call.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Picks the offered day in the date picker, then the hour in the time picker. */
    private void pickDateTime(MainActivity activity, View field, int hour) {
        tap(field);
        host.settle();
        // Confirms the date picker without changing its selection, so the chosen date is always
        // today in UTC, the same as day.
        ShadowDialog.getLatestDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        host.settle();
        MaterialTimePicker clock = null;
        // If several time pickers are shown the last one wins; if none is shown, clock stays null
        // and setHour throws.
        for (Fragment shown : activity.getSupportFragmentManager().getFragments())
            if (shown instanceof MaterialTimePicker)
                clock = (MaterialTimePicker) shown;
        // Only the hour is set; the minute is whatever the picker holds.
        clock.setHour(hour);
        clock.getDialog().findViewById(com.google.android.material.R.id.material_timepicker_ok_button).performClick();
        host.settle();
    }

    @Test
    public void exportsTheRangeOfAChannelAndSharesIt() throws Exception {
        MainActivity activity = host.start();
        LogsFragment logs = openLogs(activity);

        host.pick(logs.networkInput, 0);
        assertEquals("Libera Chat", logs.networkInput.getText().toString());
        // The network has two targets, #coreirc and #other, and index 0 is #coreirc.
        assertEquals(2, logs.targetInput.getAdapter().getCount());
        host.pick(logs.targetInput, 0);
        assertEquals("#coreirc", logs.targetInput.getText().toString());

        // From hour 10 to hour 11 on day keeps the 10:30 row and drops the 09:00 and 11:30 rows.
        pickDateTime(activity, logs.timestampFrom, 10);
        pickDateTime(activity, logs.timestampTo, 11);
        assertTrue(logs.submitButton.isEnabled());
        logs.submitButton.performClick();
        host.settle();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent, which carries the log file as a stream URI.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("co.zalsavik.coreirc.fileprovider", uri.getAuthority());
        // The provider serves files/logs/<name> (xml/file_paths).
        File file = new File(activity.getFilesDir(), "logs/" + uri.getLastPathSegment());
        assertEquals("[" + day + "T10:30:00] <alice> inside" + System.lineSeparator(),
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void storageScreenListsStoredBytesAndDeletesTheSelectedChat() throws Exception {
        // Deleting trims up to the present, so the stored times lie in the past whatever the hour.
        AppHost.sql("UPDATE message SET timestamp = replace(timestamp, '" + day + "', '2000-01-01')");
        MainActivity activity = host.start();
        activity.findViewById(R.id.nav_item_settings).performClick();
        host.settle();
        // Reaches the storage screen from the settings list through its preference key.
        host.preferenceRow(((PreferenceFragmentCompat) content(activity)).getListView(),
                "co.zalsavik.coreirc.preference.ManageStorage").itemView.performClick();
        host.settle();

        MessageStoreFragment storage = (MessageStoreFragment) content(activity);
        // The adapter is set later, so the test waits up to 5 s for it.
        assertTrue(host.await(() -> storage.adapter != null, 5000));
        List<String> shown = AppHost.texts(storage.recyclerView);
        // Name, network and size of each chat, the largest first.
        assertEquals(Arrays.asList("#coreirc", "Libera Chat", "0.31 KiB", "#other", "Libera Chat", "0.11 KiB"), shown);

        // Child 1 is the #other row, the second chat in size order.
        storage.recyclerView.getChildAt(1).performLongClick();
        // Calls Delete on the action mode directly, then confirms the question.
        storage.onActionItemClicked(storage.actionMode, storage.actionMode.getMenu().findItem(R.id.action_delete));
        host.yes();
        // The list shrinks at once, while the database deletion is awaited separately.
        assertEquals(1, storage.recyclerView.getAdapter().getItemCount());
        assertTrue(host.await(() -> 0 == DatabaseUtils.queryNumEntries(activity.database, "message",
                "target = '#other'"), 5000));
        // The three #coreirc rows remain.
        assertEquals(3, DatabaseUtils.queryNumEntries(activity.database, "message"));
    }

    @Test
    public void withoutStoredMessagesTheLogsScreenSaysSo() {
        MainActivity activity = host.start();
        // Emptying the table after start leaves the logs screen nothing to list.
        activity.database.delete("message", null, null);
        openLogs(activity);
        assertTrue(showsText(activity, R.string.no_logs_available));
    }

    @Test
    public void aFailedExportSaysSo() throws Exception {
        MainActivity activity = host.start();
        // A plain file where the logs folder belongs: the log file cannot be written.
        new File(activity.getFilesDir(), "logs").createNewFile();
        LogsFragment logs = openLogs(activity);
        // No range is picked here; only network and target are set before submit.
        host.pick(logs.networkInput, 0);
        host.pick(logs.targetInput, 0);
        logs.submitButton.performClick();
        host.settle();
        assertTrue(showsText(activity, R.string.could_not_generate_log_file));
    }
}
