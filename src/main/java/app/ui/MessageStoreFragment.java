/*
 * Shows message stores in a vertical RecyclerView with dividers between items, plus empty and
 * progress views. onStart starts a background load through a MainActivityRunnable on a new
 * single-thread executor when loading is false, emptying any current list first. Selecting an item
 * starts a support action mode with this fragment as callback. The mode title shows the selection
 * count, the edit item is hidden, and delete asks for confirmation before DialogClickListener gets
 * a copy of the selection. Ending the mode clears the selection.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.irc.handler.SelectionListener;
import app.irc.receiver.DialogClickListener;
import app.irc.receiver.MainActivityRunnable;
import app.ui.lists.SelectableList;
import app.ui.lists.SelectableListAdapter;

import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class MessageStoreFragment extends Fragment implements SelectionListener, ActionMode.Callback {

    public ActionMode actionMode;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public SelectableListAdapter adapter;
    public TextView emptyView;
    public ProgressBar progressBar;
    /**
     * Set by onStart when it starts a load, and onStart starts no load while it is true.
     */
    public boolean loading;
    public MessageStoreFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_manage_storage, container, false);
        Context context = this.getContext();

        layoutManager = new LinearLayoutManager(context, LinearLayout.VERTICAL, false);
        recyclerView = view.findViewById(R.id.recycler_view_message_store_list);
        // Declares that adapter changes do not alter the RecyclerView's own size, so it need not
        // re-layout itself for them.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(layoutManager);

        emptyView = view.findViewById(R.id.no_results_message_store_list);
        progressBar = view.findViewById(R.id.progress_bar_message_store_list);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!loading) {
            loading = true;
            // The empty message is hidden and the spinner shown while the load runs.
            emptyView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            // Empty the list until it is loaded again
            if (adapter != null) {
                adapter.items.clear();
                adapter.notifyDataSetChanged();
            }

            // The load runs off the main thread, on a fresh single-thread executor each time
            // onStart starts one.
            Executors.newSingleThreadExecutor().execute(new MainActivityRunnable(16, this));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast assumes the host is MainActivity, and a null context when detached skips the
        // drawer and title steps.
        MainActivity activity = (MainActivity) getContext();
        if (activity != null) {
            activity.lockDrawer();
            activity.updateUpIndicator();

            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.message_storage);
            }
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Kept so the selection callbacks can retitle or finish the mode.
        actionMode = mode;
        mode.getMenuInflater().inflate(R.menu.menu_fragment_list, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        MenuItem edit = menu.findItem(R.id.action_edit);
        // Message stores offer no edit action, so edit stays hidden whatever the selection size.
        edit.setVisible(false);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Ask before deleting the selected message stores
        if (R.id.action_delete == item.getItemId() &&
                adapter != null && adapter.getSelectionCount() > 0) {
            // The selection is copied so the list given to the dialog listener is not emptied when
            // onDestroyActionMode clears adapter.selection.
            ArrayList forDeletion = new ArrayList<>(adapter.selection);

            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setTitle(R.string.delete_selected_title);

            // The plural form follows the number of selected stores, for one versus several.
            dialog.setMessage(getResources().getQuantityString(R.plurals.confirm_delete_selected_message_store,
                    forDeletion.size()));

            dialog.setPositiveButton(R.string.yes, new DialogClickListener(this, 2, forDeletion));
            // Choosing no only closes the dialog, leaving the selection and the mode open.
            dialog.setNegativeButton(R.string.no, null);
            dialog.show();
            return true;
        }

        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (adapter != null) {
            // Clearing the selection and refreshing all rows removes the selected look from every
            // item.
            adapter.selection.clear();
            adapter.exitSelectionMode();
            adapter.notifyDataSetChanged();
        }

        actionMode = null;
    }

    @Override
    public void onSelectionStarted(SelectableList list) {
        MainActivity activity = (MainActivity) getContext();
        if (activity != null) {
            // Starting the mode calls onCreateActionMode, which stores the mode in actionMode.
            activity.startSupportActionMode(this);
        }
    }

    @Override
    public void onSelectionEnded() {
        // The selection is over: any open selection mode ends.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onSelectionChanged() {
        if (actionMode != null) {
            // Example: selecting a third item sets the title to "3", and invalidate reruns
            // onPrepareActionMode.
            int count = adapter.getSelectionCount();
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
    }
}
