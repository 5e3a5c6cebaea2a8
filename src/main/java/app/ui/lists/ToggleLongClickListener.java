package app.ui.lists;

import android.view.View;

import app.irc.Message;
import app.irc.handler.SelectionListener;

/**
 * A listener attached to a message row that listens to a long-click event and starts selection:
 * it sets {@link MessageAdapter#selectionMode} to {@code true}, calls {@link SelectionListener#onSelectionStarted}
 * and then toggles the selection of the message.
 */
public final class ToggleLongClickListener implements View.OnLongClickListener {
    /**
     * The mode only decides whether the view is rebound when selection starts.
     */
    public final MessageAdapter target;
    public final Message data;
    public final int mode;

    public ToggleLongClickListener(MessageAdapter target, Message data, int mode) {
        this.mode = mode;
        this.target = target;
        this.data = data;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (this.mode) {
            case 0:
                if (!this.target.selectionMode) {
                    this.target.selectionMode = true;
                    // Rebinds every row before notifying so the rows can show selection mode.
                    this.target.notifyDataSetChanged();
                    SelectionListener listener = this.target.selectionListener;
                    if (listener != null) {
                        listener.onSelectionStarted(this.target);
                    }
                }
                // Toggles after selection mode is set, so even the first long press selects this
                // message.
                MessageAdapter.toggleSelection(this.target, this.data);
                return true;
            default:
                if (!this.target.selectionMode) {
                    this.target.selectionMode = true;
                    SelectionListener listener = this.target.selectionListener;
                    if (listener != null) {
                        listener.onSelectionStarted(this.target);
                    }
                }
                MessageAdapter.toggleSelection(this.target, this.data);
                return true;
        }
    }
}
