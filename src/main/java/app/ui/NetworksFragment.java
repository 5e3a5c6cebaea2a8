/*
 * Lists saved networks in a vertical RecyclerView, with a floating button for adding one and empty
 * and progress views. Each resume runs a DbLoadTask unless one is still running, then locks the
 * drawer and sets the title. Selecting items opens a support action mode whose title is the
 * selection count. Edit shows only when exactly one network is selected and opens
 * NetworkEditorActivity for it, while delete asks for confirmation and hands a copy of the
 * selection to DialogClickListener. Finishing the mode clears the selection.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import app.storage.DbLoadTask;
import app.ui.listeners.ClickDispatcher;
import app.ui.lists.SelectableList;
import app.ui.lists.SelectableListAdapter;

import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;
import co.zalsavik.coreirc.editors.NetworkEditorActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class NetworksFragment extends Fragment implements SelectionListener, ActionMode.Callback {
    public static final int DEFAULT_MODE = 0x0000;

    public ActionMode actionMode;
    public DbLoadTask loadTask;
    public SelectableListAdapter adapter;
    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView emptyView;

    public NetworksFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_networks, container, false);
        Context context = this.getContext();
        layoutManager = new LinearLayoutManager(context, LinearLayout.VERTICAL, false);

        FloatingActionButton newNetworksButton = view.findViewById(R.id.fab_new_network);
        // The add button's click is handled by a ClickDispatcher given this fragment and its
        // context.
        newNetworksButton.setOnClickListener(new ClickDispatcher(this, 15, context));

        recyclerView = view.findViewById(R.id.recycler_view_network_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(layoutManager);

        emptyView = view.findViewById(R.id.no_results_network_list);
        progressBar = view.findViewById(R.id.progress_bar_network_list);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new task is made only when none exists or the last one has finished: an AsyncTask
        // instance runs only once, and this check avoids two concurrent loads.
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadTask = new DbLoadTask(this);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        MainActivity activity = (MainActivity) getContext();
        if (activity != null) {
            activity.lockDrawer();
            activity.updateUpIndicator();

            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.networks);
            }
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        actionMode = mode;
        mode.getMenuInflater().inflate(R.menu.menu_fragment_list, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // With no adapter the count is 0, which hides edit. Example: 1 selected shows edit and 2
        // selected hide it, since the editor opens one network.
        int count = ((adapter != null) ? adapter.getSelectionCount() : 0);
        MenuItem edit = menu.findItem(R.id.action_edit);
        edit.setVisible(count == 1);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Edit the parameters of the selected network
        if (R.id.action_edit == item.getItemId() && adapter != null && adapter.getSelectionCount() > 0) {
            // Selection entries are network ids boxed as Long; the first is the one edited, and it
            // is the only one, since edit appears only at a count of 1.
            long selectedId = (Long) adapter.selection.get(0);

            Context context = getContext();
            if (context != null) {
                Intent editor = new Intent(context, NetworkEditorActivity.class);
                // Ids of 0 or below are not passed, so the editor then opens without a networkId
                // extra.
                if (selectedId > 0) {
                    editor.putExtra("networkId", selectedId);
                }

                startActivity(editor);
            }

            // Clear selection and hide the menu
            mode.finish();
            return true;
        }
        // Ask before deleting the selected network(s)
        else if (R.id.action_delete == item.getItemId() && adapter != null && adapter.getSelectionCount() > 0) {
            // Copied so the list held by the dialog listener is unaffected when
            // onDestroyActionMode clears adapter.selection.
            ArrayList items = new ArrayList<>(adapter.selection);
            int size = items.size();

            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setTitle(R.string.delete_selected_title);
            // size is passed twice, once to pick the plural form and once as the format argument,
            // giving for example "3" in the message for 3 networks.
            String msg = getResources().getQuantityString(R.plurals.confirm_delete_selected_network, size, size);
            dialog.setMessage(msg);

            dialog.setPositiveButton(R.string.yes, new DialogClickListener(this, 4, items));
            // Choosing no only closes the dialog, and the selection and action mode stay.
            dialog.setNegativeButton(R.string.no, null);
            dialog.show();
            return true;
        }

        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (adapter != null) {
            // Ending the mode, by finish or by the user, drops every selection and redraws all
            // rows.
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
            // startSupportActionMode calls back onCreateActionMode, which stores the mode.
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
            // The title shows the count, and invalidate reruns onPrepareActionMode so edit appears
            // or hides as the count moves to or from 1.
            int count = adapter.getSelectionCount();
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
    }
}
