/*
 * Saves the editor's current identity to the database on a background thread and reports the
 * outcome on the UI thread. doInBackground returns the saved row ID, or -1 if anything throws.
 * onPostExecute shows an error snackbar for -1 and broadcasts IDENTITY_PERSISTED with the ID on
 * success. It then either navigates up or starts one queued save by decrementing
 * activity.queuedSaves and calling saveIdentity again.
 */
package app.editor;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.app.NavUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.zalsavik.coreirc.R;
import co.zalsavik.coreirc.editors.IdentityEditorActivity;

import app.storage.IrcDatabaseHelper;
import i2.AppUtils;

public final class IdentitySaveTask extends AsyncTask<Void, Void, Long> {
    public final boolean finishAfterSave;
    public final boolean showErrors;
    public final IdentityEditorActivity activity;

    public IdentitySaveTask(IdentityEditorActivity activity, boolean finishAfterSave, boolean
            showErrors) {
        super();
        this.activity = activity;
        this.finishAfterSave = finishAfterSave;
        this.showErrors = showErrors;
    }

    @Override
    public final void onPreExecute() {}

    @Override
    public final Long doInBackground(Void... params) {
        IdentityEditorActivity activity = this.activity;

        // -1 is the failure value that onPostExecute checks for.
        long saveId = -1;
        SQLiteDatabase database = null;
        try
        {
            database = activity.databaseHelper.getWritableDatabase();
            saveId = IrcDatabaseHelper.saveIdentity(activity.identity, database, activity);
        }
        catch (Exception e)
        {
            Log.e("IdentityEditor", "could not save identity", e);
        }
        finally
        {
            // Closing in finally releases the database whether or not the save threw.
            AppUtils.closeDatabase(database);
        }

        return saveId;
    }

    @Override
    public final void onPostExecute(Long dbResult) {
        long saveId = dbResult;
        IdentityEditorActivity activity = this.activity;

        // The broadcast below goes out only after a successful save.
        if (saveId == -1)
            activity.showSnackbar(R.string.identity_could_not_be_saved);

        long identityId = dbResult;
        Intent data = new Intent("co.zalsavik.coreirc.Broadcast.IDENTITY_PERSISTED");
        data.putExtra("identityId", identityId);
        if (activity != null && saveId != -1) {
            LocalBroadcastManager.getInstance(activity).sendBroadcast(data);
        }

        // forceSave is set whether the save succeeded or failed.
        activity.forceSave = true;
        if (finishAfterSave) {
            NavUtils.navigateUpFromSameTask(activity);
        }
        else {
            // Queued saves run one after another: each finished task starts at most one further
            // save, so this path never runs them in parallel.
            if (activity.queuedSaves > 0) {
                activity.queuedSaves--;
                activity.saveIdentity(showErrors, finishAfterSave);
            }
        }
    }
}
