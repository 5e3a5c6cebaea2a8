package app.ui;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;


/**
 * Runs one of three jobs chosen by kind: 0 updates a chat screen's now-playing item for the tab at
 * index, 1 scrolls a year list to index; the third, for any other kind, does nothing.
 */
public final class DispatchRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final int index;

    public DispatchRunnable(int index,
                            int kind,
                            Object target) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                NetworkChatFragment fragment = (NetworkChatFragment) target;
                fragment.updateNowPlayingVisibility(index);
            } break;
            case 1: {
                RecyclerView yearSelector = (RecyclerView) target;
                // No scroll is started while layout is suppressed.
                if (yearSelector.isLayoutSuppressed()) {
                    break;
                }

                RecyclerView.LayoutManager lm = yearSelector.getLayoutManager();
                if (lm == null) {
                    Log.e("RecyclerView",
                            "Cannot smooth scroll without a LayoutManager set. " +
                            "Call setLayoutManager with a non-null argument.");
                }
                else {
                    lm.smoothScrollToPosition(yearSelector, null, index);
                }
            } break;
            default: {
                // Other kinds do nothing.
            } break;
        }
    }
}
