package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.text.Html;

import androidx.activity.k_2;
import androidx.preference.DropDownPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;
import co.zalsavik.coreirc.ui.PasswordPreference;

import app.irc3.JoinRequest;
import app.irc3.NightModeDelegate;

import appbar.TitleBar;

import prefs.AppPrefs;
import prefs.PreferenceFragmentBase;
import prefs.PreferenceListAdapter;
import prefs.PreferenceXmlInflater;

import i2.AppUtils;

public class SettingsFragment extends PreferenceFragmentBase implements SharedPreferences.OnSharedPreferenceChangeListener
{
    public static void updateSummaries(Preference preference)
    {
        if (preference instanceof PreferenceCategory)
        {
            PreferenceCategory category = (PreferenceCategory) preference;
            for (int i = 0, limit = category.Q.size(); i < limit; ++ i)
            {
                updateSummaries(category.getPreference(i));
            }
        }
        if (preference instanceof DropDownPreference)
        {
            DropDownPreference dropDownPreference = (DropDownPreference) preference;
            preference.v(dropDownPreference.A());
        }
        if (preference instanceof PasswordPreference)
        {
            PasswordPreference passwordPreference = (PasswordPreference) preference;
            String password = passwordPreference.z();
            if (password != null)
            {
                StringBuilder passString = new StringBuilder(password.length());
                for (char ignored: password.toCharArray())
                {
                    passString.append('*');
                }
                preference.v(passString.toString());
            }
        }
        else if (preference instanceof EditTextPreference)
        {
            EditTextPreference editTextPreference = (EditTextPreference) preference;
            preference.v(editTextPreference.z());
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 9002
                && resultCode == Activity.RESULT_OK)
        {
            Context context = q();
            String downloadPath;
            Uri treeUri = intent.getData();
            if (context instanceof MainActivity)
            {
                MainActivity activity = (MainActivity) context;
                activity.grantUriPermission(activity.getPackageName(), treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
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
                String documentId = DocumentsContract.getTreeDocumentId(treeUri);
                documentTreeUri = DocumentsContract.buildDocumentUriUsingTree(
                    treeUri, documentId);
            }
            downloadPath = AppUtils.getFilePath(q(), documentTreeUri, true);
            if (AppUtils.isStringBlank(downloadPath))
            {
                downloadPath = String.format("%s/Download", AppUtils.getExternalStorageRoot(context));
            }
            if (!downloadPath.startsWith("/"))
            {
                downloadPath = String.format("/%s", downloadPath);
            }
            SharedPreferences.Editor appPreferenceEditor = AppPrefs.getDefaultPreferences(context).edit();
            appPreferenceEditor.putString(
                "co.zalsavik.coreirc.preference.DefaultDownloadPath", downloadPath);
            appPreferenceEditor.putString(
                "co.zalsavik.coreirc.preference.DefaultDownloadPathUri",
                treeUri.toString());
            appPreferenceEditor.commit();
            Preference defaultPathPreference =
                (SettingsFragment.this.preferenceManager == null) ? null : SettingsFragment.this.preferenceManager.findPreference(
                    "co.zalsavik.coreirc.preference.DefaultDownloadPath");
            defaultPathPreference.v(downloadPath);
        }
    }

    @Override
    public final void L()
    {
        AppPrefs.getDefaultPreferences(q()).unregisterOnSharedPreferenceChangeListener(this);
        G = true;
    }

    @Override
    public final void onCreatePreferences(String rootKey)
    {
        if (preferenceManager == null)
        {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        Context context = W();
        preferenceManager.noCommit = true;
        PreferenceXmlInflater preferenceInflater = new PreferenceXmlInflater(context, preferenceManager);
        XmlResourceParser xmlResourceParser = context.getResources().getXml(R.xml.settings);
        PreferenceScreen xmlRoot;
        try
        {
            xmlRoot = (PreferenceScreen) preferenceInflater.inflate(xmlResourceParser);
        }
        finally
        {
            xmlResourceParser.close();
        }
        Preference report = xmlRoot;
        report.k(preferenceManager);
        if (preferenceManager.editor != null) preferenceManager.editor.apply();
        preferenceManager.noCommit = false;
        Preference preferenceScreen = xmlRoot;
        if (rootKey != null)
        {
            preferenceScreen = xmlRoot.findPreference(rootKey);
            if (!(preferenceScreen instanceof PreferenceScreen))
            {
                throw new IllegalArgumentException(androidx.activity.i_2.r("Preference object with key ", rootKey,
                        " is not a PreferenceScreen"));
            }
        }

        PreferenceScreen prefScreen = (PreferenceScreen) preferenceScreen;
        if (prefScreen != preferenceManager.rootScreen)
        {
            if (preferenceManager.rootScreen != null)
            {
                preferenceManager.rootScreen.n();
            }
            preferenceManager.rootScreen = prefScreen;
            if (prefScreen != null) {
                havePreferences = true;
                if (initDone) {
                    if (!messageHandler.hasMessages(1)) {
                        messageHandler.obtainMessage(1).sendToTarget();
                    }
                }
            }
        }

        SwitchPreferenceCompat useProxy = (SwitchPreferenceCompat)
            preferenceManager.findPreference("co.zalsavik.coreirc.preference.UseProxy");
        DropDownPreference proxyType = (DropDownPreference)
            preferenceManager.findPreference("co.zalsavik.coreirc.preference.ProxyType");
        EditTextPreference proxyHost = (EditTextPreference)
            preferenceManager.findPreference("co.zalsavik.coreirc.preference.ProxyHost");
        EditTextPreference proxyPort = (EditTextPreference)
            preferenceManager.findPreference("co.zalsavik.coreirc.preference.ProxyPort");
        EditTextPreference proxyUsername = (EditTextPreference)
            preferenceManager.findPreference("co.zalsavik.coreirc.preference.ProxyUsername");
        EditTextPreference proxyPassword = (EditTextPreference)
            preferenceManager.findPreference("co.zalsavik.coreirc.preference.ProxyPassword");
        Preference openBatterySettings = preferenceManager.findPreference("co.zalsavik.coreirc.preference.PowerManagement");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            openBatterySettings.v(
                HtmlUtils.fromHtml(getString(R.string.battery_optimisation_summary)));
        }
        else
        {
            openBatterySettings.v(
                Html.fromHtml(getString(R.string.battery_optimisation_summary)));
        }
        proxyPort.W = new SettingsPreferenceHandler(this, 0);
        proxyPassword.W = new SettingsPreferenceHandler(this, 1);
        proxyPassword.g = new SettingsPreferenceHandler(this, 2);
        Preference[] proxyPrefs = { proxyType, proxyHost, proxyPort, proxyUsername, proxyPassword };
        for (Preference preference: proxyPrefs)
        {
            boolean useProxyValue = useProxy.P;
            if (preference.y != useProxyValue)
            {
                preference.y = useProxyValue;
                PreferenceListAdapter listener = preference.I;
                if (listener != null)
                {
                    Handler handler = listener.handler;
                    k_2 notificationRunnable = listener.updateRunnable;
                    handler.removeCallbacks(notificationRunnable);
                    handler.post(notificationRunnable);
                }
            }
        }
        useProxy.g = new JoinRequest(this, proxyPrefs, 11);
        openBatterySettings.h = new SettingsPreferenceHandler(this, 3);
    }

    @Override
    public final void M()
    {
        G = true;
        AppPrefs.getDefaultPreferences(q()).registerOnSharedPreferenceChangeListener(this);
        for (int i = 0; i < preferenceManager.rootScreen.Q.size(); ++ i)
        {
            SettingsFragment.updateSummaries(preferenceManager.rootScreen.getPreference(i));
        }
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        if (key.equalsIgnoreCase("co.zalsavik.coreirc.preference.DarkMode"))
        {
            boolean darkMode = sharedPreferences.getBoolean("co.zalsavik.coreirc.preference.DarkMode",false);
            // 2 turns night mode on, 1 turns it off.
            NightModeDelegate.setDefaultNightMode(darkMode ? 2 : 1);
        }
        for (int i = 0; i < preferenceManager.rootScreen.Q.size(); ++ i)
        {
            SettingsFragment.updateSummaries(preferenceManager.rootScreen.getPreference(i));
        }
    }

    @Override
    public final void O()
    {
        super.O();
        MainActivity activity = (MainActivity) q();
        if (activity != null)
        {
            activity.lockDrawer();
            activity.updateUpIndicator();
            TitleBar titleBar = activity.getTitleBar();
            if (titleBar != null)
            {
                titleBar.setTitleResource(R.string.action_settings);
            }
        }

        PasswordPreference encryptedPasswordPref = (PasswordPreference)
            preferenceManager.findPreference("co.zalsavik.coreirc.preference.ProxyPassword");
        String encryptedPassword =  AppPrefs.getDefaultPreferences(
            q()).getString("co.zalsavik.coreirc.preference.ProxyPassword", null);
        encryptedPasswordPref.A(encryptedPassword);
    }
}
