package app.ui;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import i1.s0_2;

import java.io.IOException;

/**
 * Runs one of three jobs chosen by kind: 0 sets a chat tab position, 1 scrolls a year list to
 * index, and any other value runs selector loop index of a manager.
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
                NetworkFragment fragment = (NetworkFragment) target;
                fragment.setTabPosition(index);
            } break;
            case 1: {
                com.google.android.material.datepicker.p_2 fragment =
                        (com.google.android.material.datepicker.p_2) target;
                RecyclerView yearSelector = fragment.f0;
                // No scroll is started while the list is in the state flagged by z.
                if (yearSelector.z) {
                    break;
                }

                s0_2 lm = yearSelector.p_3;
                if (lm == null) {
                    Log.e("RecyclerView",
                            "Cannot smooth scroll without a LayoutManager set. " +
                            "Call setLayoutManager with a non-null argument.");
                }
                else {
                    lm.A0(yearSelector, index);
                }
            } break;
            default: {
                l6.l_2 manager = (l6.l_2) target;
                // The thread name is saved and put back in finally, so this shared thread is not
                // left renamed.
                String oldName = Thread.currentThread().getName();
                int oldPriority = Thread.currentThread().getPriority();

                try {
                    l6.k_2[] threads = manager.g;
                    // If the manager has no selectors the loop is skipped, but the stop message is
                    // still logged.
                    if (threads == null) {
                        break;
                    }

                    l6.k_2 selector = threads[index];
                    Thread.currentThread().setName(oldName + " Selector" + index);
                    l6.l_2.k.b("Starting {} on {}", Thread.currentThread(), this);

                    // Errors in one pass are logged and the loop goes on, so one failure does not
                    // stop the selector.
                    while (manager.i()) {
                        try {
                            selector.c();
                        }
                        catch (IOException e) {
                            l6.l_2.k.d(e);
                        }
                        catch (Exception e) {
                            l6.l_2.k.j(e);
                        }
                    }
                }
                finally {
                    l6.l_2.k.b("Stopped {} on {}", Thread.currentThread(),
                            this);

                    Thread.currentThread().setName(oldName);
                }
            } break;
        }
    }
}
