package app.compat;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import app.ui.ExportLogTask;
import app.ui.LogsFragment;

import java.io.File;

/**
 * Submit button of the logs screen (kind 8): exports the chosen network and target between the
 * picked dates into the app's "logs" folder, which the FileProvider shares.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        LogsFragment fragment = (LogsFragment) this.target;
        Context context = fragment.getContext();
        // A fragment that is no longer attached has no context, and the click then does nothing.
        if (context != null) {
            String directory = new File(context.getFilesDir(), "logs").getAbsolutePath();
            // The shared pool runs the export off the UI thread, without waiting behind other
            // tasks on the default serial executor.
            new ExportLogTask(fragment, directory, fragment.networkInput.getText().toString().trim(),
                    fragment.targetInput.getText().toString().trim(), fragment.fromDate, fragment.toDate)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
