package co.zalsavik.coreirc.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.EditTextPreference;

/**
 * Text preference that holds the encrypted proxy password; the settings screen shows it masked.
 */
public class PasswordPreference extends EditTextPreference {
    /**
     * The constructor XML inflation uses; all behaviour is EditTextPreference's.
     */
    public PasswordPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
