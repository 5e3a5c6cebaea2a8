/*
 * One listener class serves several preferences, and the role each instance plays depends on which
 * listener slot it is registered in. The index matters only in onBindEditText, where it picks
 * numeric or password input. A click opens the system battery optimisation list. A change encrypts
 * the new proxy password with AES under a key obtained from AppUtils, Base64-encodes it and writes
 * it straight to the default preferences file.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import co.zalsavik.coreirc.R;

import i2.AppUtils;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;

public final class SettingsPreferenceHandler implements EditTextPreference.OnBindEditTextListener, Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{
    public final int index;
    public final SettingsFragment settings;

    public SettingsPreferenceHandler(SettingsFragment parent, int    index)
    {
        this.index = index;
        settings = parent;
    }

    @Override
    public final void onBindEditText(EditText editText)
    {
        // 0 binds the proxy port field, 1 the proxy password field.
        if (index == 0)
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        else
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference)
    {
        Intent settingsIntent = new Intent();
        // Opens the system battery optimisation exemption list by explicit component name.
        settingsIntent.setClassName("com.android.settings",
        "com.android.settings.Settings$HighPowerApplicationsActivity");
        settings.startActivity(settingsIntent);
        return true;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object serializable)
    {
        String newValue = (String) serializable;
        Context context = settings.getContext();
        if (context != null)
        {
            try
            {
                SharedPreferences securityPrefs = context.getSharedPreferences(
                    "co.zalsavik.coreirc.AppSecurity", Context.MODE_PRIVATE);
                // packageName_preferences is the default SharedPreferences file name, the same
                // file that SettingsFragment reads through PreferenceManager.
                SharedPreferences.Editor appPrefEditor = context.getSharedPreferences(
                    context.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit();
                byte[] dataBytes = newValue.getBytes(StandardCharsets.UTF_8.name());
                KeyStore keyStore = AppUtils.keyStore;
                // AES in ECB mode with PKCS7 padding, from the BC provider; the key comes from
                // AppUtils using the keystore and the security prefs.
                Cipher cipher = Cipher.getInstance(
                    "AES/ECB/PKCS7Padding", "BC");
                cipher.init(Cipher.ENCRYPT_MODE,
                    AppUtils.getSecretKey(keyStore, securityPrefs));
                byte[] encryptedPassword = cipher.doFinal(dataBytes);
                String encodedValue = Base64.encodeToString(encryptedPassword, Base64.NO_WRAP);
                appPrefEditor.putString(
                    "co.zalsavik.coreirc.preference.ProxyPassword", encodedValue).apply();
                // Returning false stops the preference from saving the plain text itself; only the
                // encoded ciphertext written above is stored.
                return false;
            }
            catch (Exception e)
            {
                // Do nothing, and default to showing an error message.
            }
        }
        // Reached when the context is null or any encryption step throws; the old stored value
        // stays in place.
        Toast.makeText(context, R.string.password_could_not_be_encrypted, Toast.LENGTH_LONG)
                .show();
        return false;
    }
}
