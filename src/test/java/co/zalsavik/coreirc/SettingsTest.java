/*
 * Drives the settings screen through its rows and dialogs and checks what each change leaves in
 * the shared preferences, the running service or the activity. setUp starts the activity and opens
 * settings. tap clicks a row found by its key and then re-reads the activity from the controller,
 * because some switches recreate it and the old reference would be stale.
 */
package co.zalsavik.coreirc;

import static co.zalsavik.coreirc.AppHost.content;
import static co.zalsavik.coreirc.AppHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.AboutFragment;
import app.ui.SettingsFragment;
import i2.AppUtils;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen as a user drives it, and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Every preference key the tests touch begins with this prefix; row and tap take only the part
     * after it.
     */
    private static final String P = "co.zalsavik.coreirc.preference.";
    @Rule public final AppHost host = new AppHost();
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = host.start();
        openSettings();
    }

    private void openSettings() {
        activity.findViewById(R.id.nav_item_settings).performClick();
        host.settle();
    }

    /** Scrolls the settings list to the preference and taps its row. */
    private RecyclerView.ViewHolder row(String key) {
        // Finds the row by its full key in the fragment's list through AppHost and returns its
        // holder; the click itself is done by tap.
        return host.preferenceRow(((SettingsFragment) content(activity)).getListView(), P + key);
    }

    private void tap(String key) {
        row(key).itemView.performClick();
        host.settle();
        // Dark mode recreates the activity.
        activity = host.controller.get();
    }

    @Test
    public void proxySwitchShowsItsFieldsAndThePasswordIsStoredEncrypted() throws Exception {
        SettingsFragment settings = (SettingsFragment) content(activity);
        // The proxy fields stay hidden until UseProxy is on, so the switch must be tapped first.
        assertFalse(settings.findPreference(P + "ProxyHost").isVisible());
        tap("UseProxy");
        assertTrue(prefs().getBoolean(P + "UseProxy", false));
        assertTrue(settings.findPreference(P + "ProxyHost").isVisible());

        tap("ProxyHost");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("127.0.0.1");
        // host.yes() closes the dialog, and the next line checks that the text became the row's
        // summary.
        host.yes();
        assertEquals("127.0.0.1", ((TextView) row("ProxyHost").itemView.findViewById(android.R.id.summary)).getText());

        tap("ProxyPassword");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("s3cret");
        host.yes();
        String stored = prefs().getString(P + "ProxyPassword", null);
        // The stored value is not the plain text. The lines below decode it from Base64 without
        // line wraps and decrypt it with the app's key store and its AppSecurity preferences,
        // which must give the typed text back.
        assertNotEquals("s3cret", stored);
        Context app = RuntimeEnvironment.getApplication();
        byte[] plain = AppUtils.decryptBytes(Base64.decode(stored, Base64.NO_WRAP), AppUtils.keyStore,
                app.getSharedPreferences("co.zalsavik.coreirc.AppSecurity", Context.MODE_PRIVATE));
        assertEquals("s3cret", new String(plain, StandardCharsets.UTF_8));
    }

    @Test
    public void darkModeAndColourThemeApply() {
        // Each switch of dark mode recreates the activity, which starts again on the home screen.
        tap("DarkMode");
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        openSettings();
        tap("DarkMode");
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // Settings must be reopened after the second switch too, since the theme row is looked up
        // on the settings list.
        openSettings();

        Spinner themes = row("Theme").itemView.findViewById(androidx.preference.R.id.spinner);
        // Entry 7 of the spinner must store Teal, as the next assertion checks.
        themes.setSelection(7);
        host.settle();
        assertEquals("Teal", prefs().getString(P + "Theme", null));
        // The new theme shows only in a recreated activity, whose resolved colorPrimary must then
        // equal the teal colour resource.
        activity = host.controller.recreate().get();
        TypedValue primary = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(activity.getColor(R.color.theme_teal), primary.data);
    }

    @Test
    public void serviceSwitchesTakeEffect() {
        tap("EnableMessageStorage");
        // The assertion after one tap shows that message storage starts enabled and that the tap
        // turns it off in the running service, not only in the preferences.
        assertFalse(host.service.get().messageStore.enabled);
        tap("AlwaysShowMessageNotifications");
        assertTrue(host.service.get().messageNotifier.alwaysShowMessages);
    }

    @Test
    public void downloadFolderPickerStoresPathAndUri() {
        tap("DefaultDownloadPath");
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload");
        // Hands the picker's request back with a tree URI, as the system would; the app must keep
        // both the URI and a path derived from it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        host.settle();
        assertEquals(tree.toString(), prefs().getString(P + "DefaultDownloadPathUri", null));
        String path = prefs().getString(P + "DefaultDownloadPath", null);
        // The path is checked only to be absolute and longer than the root.
        assertTrue(path, path.startsWith("/") && path.length() > 1);
    }

    @Test
    public void powerManagementOpensTheBatterySettings() {
        tap("PowerManagement");
        // The tap must start the system settings activity of this class, checked by its class name
        // alone.
        assertEquals("com.android.settings.Settings$HighPowerApplicationsActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePrivacyPolicy() {
        activity.findViewById(R.id.nav_item_about).performClick();
        host.settle();
        assertTrue(content(activity) instanceof AboutFragment);
        // The version text is the about_version string filled with 1.0, the version the test build
        // reports.
        assertEquals(activity.getString(R.string.about_version, "1.0"),
                ((TextView) activity.findViewById(R.id.about_version_name)).getText().toString());
        activity.findViewById(R.id.privacy_policy_link).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getString(R.string.privacy_policy_url), browser.getDataString());
    }
}
