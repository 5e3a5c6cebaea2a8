/*
 * Starts a delete task on the thread pool. target must be the matching editor's click listener,
 * and its dialog goes to the task. Which button was pressed is not checked.
 */
package clicks;

import android.content.DialogInterface;
import android.os.AsyncTask;

import app.dialogs.ChannelEditorClickListener;
import app.dialogs.ChannelEditorTask;
import app.dialogs.ServerEditorClickListener;
import app.storage.DbLoadTask;

/**
 * "Yes" of the editors' delete confirmations: kind 2 deletes the channel editor's auto-join
 * channel, kind 3 the server editor's server.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Every kind except 2 runs the server editor's branch, not only kind 3, so target must
        // then be a ServerEditorClickListener.
        if (this.kind == 2) {
            new ChannelEditorTask(((ChannelEditorClickListener) this.target).dialog, 1)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            new DbLoadTask(1, ((ServerEditorClickListener) this.target).dialog)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }
}
