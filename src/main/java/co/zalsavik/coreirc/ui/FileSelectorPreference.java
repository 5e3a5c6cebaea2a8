package co.zalsavik.coreirc.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;

import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;

/**
 * The default download folder: a tap asks for storage access (request 1001) when it is missing,
 * else opens the folder picker, whose result (request 9002) the settings screen stores.
 */
public class FileSelectorPreference extends Preference {
    /**
     * Set just before the storage request is made; showPicker does not clear it.
     */
    public boolean awaitingPermission;

    public FileSelectorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        // The activity, found through the context wrappers, makes the permission request and
        // starts the picker.
        Context context = ManageStoragePreference.activityOf(getContext());
        // The folder picker needs no permission; before Android 10 the chosen path is written to.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            awaitingPermission = true;
            // 1001 is the request code the permission result returns with.
            MainActivity.requestPermissionCompat(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1001,
                    context.getString(R.string.download_storage_permission_required), context);
        } else {
            showPicker();
        }
    }

    public final void showPicker() {
        // ACTION_OPEN_DOCUMENT_TREE lets the user pick a directory; the result reaches the
        // activity under request code 9002.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        ManageStoragePreference.activityOf(getContext()).startActivityForResult(intent, 9002);
    }
}
