/*
 * Builds the settings screen from R.xml.settings and keeps each preference's summary in step with
 * its stored value. onCreatePreferences wires the proxy fields: SettingsPreferenceHandler
 * instances set input types, handle the password change and open battery settings, and a
 * JoinRequest receives changes to the UseProxy switch. onStart registers this fragment for
 * shared-preference changes and onStop unregisters it, so summary refreshes and dark-mode
 * switching happen only while the fragment is started. onActivityResult stores the download folder
 * picked under request code 9002, and onResume reloads the stored proxy password into its
 * preference.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.text.Html;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.DropDownPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;
import co.zalsavik.coreirc.ui.PasswordPreference;

import app.irc3.JoinRequest;

import i2.AppUtils;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * The method recurses into categories. Each type test runs on its own, so one preference can
     * match more than one branch.
     */
    public static void updateSummaries(Preference preference)
    {
        if (preference instanceof PreferenceCategory)
        {
            PreferenceCategory category = (PreferenceCategory) preference;
            for (int i = 0, limit = category.getPreferenceCount(); i < limit; ++ i)
            {
                updateSummaries(category.getPreference(i));
            }
        }
        if (preference instanceof DropDownPreference)
        {
            DropDownPreference dropDownPreference = (DropDownPreference) preference;
            preference.setSummary(dropDownPreference.getEntry());
        }
        // This test runs before the EditTextPreference branch, so a password preference that is
        // also an EditTextPreference shows only the mask.
        if (preference instanceof PasswordPreference)
        {
            PasswordPreference passwordPreference = (PasswordPreference) preference;
            String password = passwordPreference.getText();
            if (password != null)
            {
                // The mask has one asterisk per character of whatever text the preference holds,
                // which onResume sets to the stored encoded value; a 6-character value shows as
                // ******. A null value leaves the summary unchanged.
                StringBuilder passString = new StringBuilder(password.length());
                for (char ignored: password.toCharArray())
                {
                    passString.append('*');
                }
                preference.setSummary(passString.toString());
            }
        }
        else if (preference instanceof EditTextPreference)
        {
            EditTextPreference editTextPreference = (EditTextPreference) preference;
            preference.setSummary(editTextPreference.getText());
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful result for request code 9002 is handled; other codes and cancelled
        // picks are ignored.
        if (requestCode == 9002
                && resultCode == Activity.RESULT_OK)
        {
            Context context = getContext();
            String downloadPath;
            Uri treeUri = intent.getData();
            if (context instanceof MainActivity)
            {
                MainActivity activity = (MainActivity) context;
                activity.grantUriPermission(activity.getPackageName(), treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // A persistable read and write grant keeps access to the chosen tree across
                // restarts; it is taken only when the host is MainActivity.
                activity.getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            Uri documentTreeUri;
            // On Lollipop and later, make a proper document uri.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                documentTreeUri = treeUri;
            }
            else
            {
                // Converts the tree uri into a document uri for the tree's root, which is what
                // AppUtils.getFilePath is given.
                String documentId = DocumentsContract.getTreeDocumentId(treeUri);
                documentTreeUri = DocumentsContract.buildDocumentUriUsingTree(
                    treeUri, documentId);
            }
            downloadPath = AppUtils.getFilePath(getContext(), documentTreeUri, true);
            // If no path can be derived, the Download folder under the external storage root is
            // used instead.
            if (AppUtils.isStringBlank(downloadPath))
            {
                downloadPath = String.format("%s/Download", AppUtils.getExternalStorageRoot(context));
            }
            // Forces a leading slash, so storage/emulated/0/Download becomes
            // /storage/emulated/0/Download.
            if (!downloadPath.startsWith("/"))
            {
                downloadPath = String.format("/%s", downloadPath);
            }
            // Stores both the readable path and the raw tree uri; commit writes synchronously,
            // before the summary is updated.
            SharedPreferences.Editor appPreferenceEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            appPreferenceEditor.putString(
                "co.zalsavik.coreirc.preference.DefaultDownloadPath", downloadPath);
            appPreferenceEditor.putString(
                "co.zalsavik.coreirc.preference.DefaultDownloadPathUri",
                treeUri.toString());
            appPreferenceEditor.commit();
            Preference defaultPathPreference =
                findPreference(
                    "co.zalsavik.coreirc.preference.DefaultDownloadPath");
            defaultPathPreference.setSummary(downloadPath);
        }
    }

    @Override
    public final void onStop()
    {
        // Unregistering here pairs with the registration in onStart, so no change callbacks reach
        // a stopped fragment.
        PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        // This must come first, because every findPreference below returns null until the screen
        // is inflated.
        setPreferencesFromResource(R.xml.settings, rootKey);

        SwitchPreferenceCompat useProxy =
            findPreference("co.zalsavik.coreirc.preference.UseProxy");
        DropDownPreference proxyType =
            findPreference("co.zalsavik.coreirc.preference.ProxyType");
        EditTextPreference proxyHost =
            findPreference("co.zalsavik.coreirc.preference.ProxyHost");
        EditTextPreference proxyPort =
            findPreference("co.zalsavik.coreirc.preference.ProxyPort");
        EditTextPreference proxyUsername =
            findPreference("co.zalsavik.coreirc.preference.ProxyUsername");
        EditTextPreference proxyPassword =
            findPreference("co.zalsavik.coreirc.preference.ProxyPassword");
        Preference openBatterySettings = findPreference("co.zalsavik.coreirc.preference.PowerManagement");
        // HtmlUtils uses a flag that exists only from API 24, so older versions fall back to the
        // single-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            openBatterySettings.setSummary(
                HtmlUtils.fromHtml(getString(R.string.battery_optimisation_summary)));
        }
        else
        {
            openBatterySettings.setSummary(
                Html.fromHtml(getString(R.string.battery_optimisation_summary)));
        }
        // The handler index selects its role: 0 gives the port a numeric keyboard, 1 gives the
        // password field password input, 2 encrypts the password on change, and 3 opens battery
        // optimisation settings.
        proxyPort.setOnBindEditTextListener(new SettingsPreferenceHandler(this, 0));
        proxyPassword.setOnBindEditTextListener(new SettingsPreferenceHandler(this, 1));
        proxyPassword.setOnPreferenceChangeListener(new SettingsPreferenceHandler(this, 2));
        Preference[] proxyPrefs = { proxyType, proxyHost, proxyPort, proxyUsername, proxyPassword };
        // The five proxy fields start visible only if the switch is on, so with the switch off all
        // five are hidden. Later toggles go to the JoinRequest along with the same array.
        for (Preference preference: proxyPrefs)
        {
            boolean useProxyValue = useProxy.isChecked();
            preference.setVisible(useProxyValue);
        }
        useProxy.setOnPreferenceChangeListener(new JoinRequest(this, proxyPrefs, 11));
        openBatterySettings.setOnPreferenceClickListener(new SettingsPreferenceHandler(this, 3));
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        PreferenceManager.getDefaultSharedPreferences(getContext()).registerOnSharedPreferenceChangeListener(this);
        // Refreshes every summary in case values changed while the fragment was stopped.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); ++ i)
        {
            SettingsFragment.updateSummaries(getPreferenceScreen().getPreference(i));
        }
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        if (key.equalsIgnoreCase("co.zalsavik.coreirc.preference.DarkMode"))
        {
            boolean darkMode = sharedPreferences.getBoolean("co.zalsavik.coreirc.preference.DarkMode",false);
            // Applies the chosen night mode app-wide through AppCompatDelegate.
            AppCompatDelegate.setDefaultNightMode(darkMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        }
        // Any change refreshes all summaries, not only the one for the changed key.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); ++ i)
        {
            SettingsFragment.updateSummaries(getPreferenceScreen().getPreference(i));
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        MainActivity activity = (MainActivity) getContext();
        if (activity != null)
        {
            activity.lockDrawer();
            activity.updateUpIndicator();
            ActionBar titleBar = activity.getSupportActionBar();
            if (titleBar != null)
            {
                titleBar.setTitle(R.string.action_settings);
            }
        }

        // The change handler writes the encrypted value straight to storage and rejects the edit,
        // so the preference text is reloaded here from the stored Base64 string.
        PasswordPreference encryptedPasswordPref =
            findPreference("co.zalsavik.coreirc.preference.ProxyPassword");
        String encryptedPassword =  PreferenceManager.getDefaultSharedPreferences(
            getContext()).getString("co.zalsavik.coreirc.preference.ProxyPassword", null);
        encryptedPasswordPref.setText(encryptedPassword);
    }
}
