/*
 * Writes the stored log for one network and target to a text file on a background thread, then
 * offers it through a share chooser. AsyncTask calls onPreExecute on the main thread to show
 * LogsFragment's progress bar and disable its inputs, doInBackground on a worker to name and write
 * the file through IrcDatabaseHelper using MainActivity's database, and onPostExecute back on the
 * main thread. outputPath carries the result between the last two: a path to share through a
 * FileProvider URI, or null, which brings up the error snackbar instead.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import androidx.core.content.FileProvider;

import members.ChannelMember;
import app.storage.IrcDatabaseHelper;
import i2.AppUtils;
import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ExportLogTask extends AsyncTask<Void, Void, Void> {
    public final LogsFragment logsFragment;
    public final String directory;
    public final String networkName;
    public final String target;
    public final Date startDate;
    public final Date endDate;
    /**
     * Set in doInBackground and read in onPostExecute; null there means the export failed.
     */
    public String outputPath;

    public ExportLogTask(LogsFragment logsFragment, String directory, String networkName, String target, Date startDate, Date endDate) {
        super();
        this.logsFragment = logsFragment;
        this.directory = directory;
        this.networkName = networkName;
        this.target = target;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public final void onPreExecute() {
        LogsFragment fragment = this.logsFragment;
        fragment.progressBar.setVisibility(View.VISIBLE);
        fragment.submitButton.setEnabled(false);
        fragment.networkInput.setEnabled(false);
        fragment.targetInput.setEnabled(false);
    }

    @Override
    public final Void doInBackground(Void... voids) {
        // Create the parent folder if necessary
        File directory = new File(this.directory);
        // If the folder can't be made, the FileWriter below throws and the export ends with a null
        // outputPath.
        if(!directory.isDirectory()){
            directory.mkdirs();
        }

        // The name of this file is either the current time followed by both names, or both names
        // followed by "f-" with the start date and/or "t-" with the end date set in the fragment.
        String fileName;
        // Without dates the name is <timestamp>__<network>__<sanitized target>.txt, so exports
        // made in different seconds get different files.
        final SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date now = new Date();
        Date fromDate = logsFragment.fromDate;
        Date toDate = logsFragment.toDate;

        // Both are null
        if(fromDate == null && toDate == null) {
            fileName = String.format("%s__%s__%s.txt",
                    format.format(now),
                    this.networkName,
                    ChannelMember.sanitize(this.target));
        }

        // One is not null
        else {
            // With only a start date the name is <network>__<target>__f-<yyyyMMddHHmm>.txt, and
            // with both it adds __t-<end>; it has no current time, so exporting the same range
            // again overwrites the earlier file.
            String baseName = ChannelMember.sanitize(this.target);
            baseName = String.format("%s__%s", this.networkName, baseName);

            SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMddHHmm");
            if(fromDate != null) {
                baseName = String.format("%s__f-%s", baseName, format2.format(fromDate));
            }
            if(toDate != null){
                baseName = String.format("%s__t-%s", baseName, format2.format(toDate));
            }
            fileName = String.format("%s.txt", baseName);
        }

        // Create the file and writers and close them later
        BufferedWriter writer = null;
        try {
            this.outputPath = String.format("%s/%s", this.directory, fileName);
            writer = new BufferedWriter(new FileWriter(this.outputPath));

            MainActivity activity = (MainActivity) logsFragment.getContext();
            // Without an activity or database nothing is written, but outputPath stays set, so an
            // empty file is still shared.
            SQLiteDatabase database = activity != null ? activity.database : null;
            if(database != null) {
                // The target's form decides whether rows come from the channel log or the
                // private-message log.
                if (AppUtils.isChannelName(this.target)) {
                    IrcDatabaseHelper.exportChannelLog(this.networkName, this.target, this.startDate, this.endDate, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS"), database, writer);
                } else {
                    IrcDatabaseHelper.exportPrivateMessageLog(this.networkName, this.target, this.startDate, this.endDate, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS"), database, writer);
                }
            }
        } catch(IOException | SQLiteException ignored){
            // Clearing the path makes onPostExecute show the error snackbar instead of sharing a
            // partial file.
            this.outputPath = null;
        } finally {
            // Runs on success and failure alike; writer is still null here if opening the file
            // threw.
            AppUtils.closeQuietly(writer);
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        LogsFragment fragment = this.logsFragment;

        // Reenable all the stuff that just got disabled
        View networkView = fragment.networkInput;
        // Checked for null because the fragment's views may be gone by the time the export
        // finishes.
        if(networkView != null) networkView.setEnabled(true);
        View targetView = fragment.targetInput;
        if(targetView != null) targetView.setEnabled(true);
        fragment.hideLoading();

        // The location of the file
        Context context = fragment.getContext();
        final String outputPath = this.outputPath;
        if (outputPath == null || context == null) {
            LogsFragment.showErrorSnackbar(fragment, fragment.getString(R.string.could_not_generate_log_file));
        }

        // Create the URI to pass to the file sharing intent
        else {
            final File logFile = new File(outputPath);
            // The authority must match a FileProvider the app declares, or getUriForFile throws
            // IllegalArgumentException.
            final String authority = String.format("%s.fileprovider", context.getPackageName());
            final Uri uri = FileProvider.getUriForFile(context, authority, logFile);
            Intent shareIntent = new Intent();
            // The read grant lets the receiving app read the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent = Intent.createChooser(shareIntent, fragment.getString(R.string.chat_log));
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fragment.startActivity(shareIntent);
        }
    }
}
