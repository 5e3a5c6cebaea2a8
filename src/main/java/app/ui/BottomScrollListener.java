/*
 * Each time the list's scroll state changes, records on its MessageAdapter whether the list can no
 * longer scroll down, that is, whether it sits at the bottom.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.lists.MessageAdapter;

public final class BottomScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int state) {
        boolean bottom = !recyclerView.canScrollVertically(1);
        MessageAdapter adapter = (MessageAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.followLatest = bottom;
        }
    }
}
