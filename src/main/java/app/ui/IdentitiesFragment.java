/*
 * Lists identities in a RecyclerView and starts a DbLoadTask on each resume to load them from the
 * database, while the floating button forwards clicks to a ClickDispatcher. Selecting rows starts
 * a support action mode with this fragment as callback: Edit shows only for a single selection and
 * opens IdentityEditorActivity, and Delete refuses the identity with ID 1, otherwise confirming
 * and passing a copy of the selected IDs to DialogClickListener. Leaving the mode clears the
 * adapter's selection and selection mode.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import app.ui.lists.SelectableListAdapter;
import app.ui.lists.SelectableList;
import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;
import co.zalsavik.coreirc.editors.IdentityEditorActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class IdentitiesFragment extends Fragment implements SelectionListener, ActionMode.Callback {

    public static final int NO_ID = 0;

    public LinearLayoutManager layoutManager;
    public TextView emptyView;
    public ProgressBar progressBar;
    public ActionMode actionMode;

    /**
     * Kept so onResume can tell whether an earlier load is still pending or running.
     */
    public DbLoadTask loadTask;
    public RecyclerView recyclerView;
    /**
     * Its selection holds identity IDs as boxed Longs; the action-mode callbacks read it.
     */
    public SelectableListAdapter adapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_identities, container, false);
        Context context = getContext();

        this.layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        // Set up the FAB
        {
            FloatingActionButton newIdentity = view.findViewById(R.id.fab_new_identity);
            newIdentity.setOnClickListener(new ClickDispatcher(this, 13, context));
        }

        // Set up the RecyclerView
        {
            this.recyclerView = view.findViewById(R.id.recycler_view_identity_list);
            this.recyclerView.setHasFixedSize(true);
            this.recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
            this.recyclerView.setLayoutManager(this.layoutManager);
        }

        // No results text view
        this.emptyView = view.findViewById(R.id.no_results_identity_list);
        this.progressBar = view.findViewById(R.id.progress_bar_identity_list);

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Load identities from the DB
        if(this.loadTask == null || this.loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            this.loadTask = new DbLoadTask(this);
            // THREAD_POOL_EXECUTOR lets the load run alongside other AsyncTasks instead of queuing
            // behind them on the default serial executor.
            this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }

        // Hide drawer, set title
        MainActivity activity = (MainActivity) getContext();
        if(activity != null) {
            activity.lockDrawer();
            activity.updateUpIndicator();
            ActionBar bar = activity.getSupportActionBar();
            if(bar != null) {
                bar.setTitle(R.string.identities);
            }
        }
    }

    @Override
    public final void onSelectionStarted(SelectableList list) {
        // Start the action mode with this fragment as the callback
        MainActivity activity = (MainActivity) getContext();
        if(activity != null) {
            activity.startSupportActionMode(this);
        }
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        this.actionMode = mode;
        mode.getMenuInflater().inflate(R.menu.menu_fragment_list, menu);
        return true;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        SelectableListAdapter adapter = this.adapter;
        int count = adapter != null ? adapter.getSelectionCount() : 0;
        MenuItem edit = menu.findItem(R.id.action_edit);
        // Edit needs exactly one identity; since onSelectionChanged invalidates the mode, this
        // visibility is rechecked after each change.
        edit.setVisible(count == 1);
        return true;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        // Edit
        if(R.id.action_edit == menuItem.getItemId() && this.adapter != null && this.adapter.getSelectionCount() > 0) {
            // Only the first selected ID is used, which is the only one because Edit shows for a
            // single selection; an ID of 0 or below opens the editor without an identityId extra.
            long id = (Long) this.adapter.selection.get(0);
            Context context = getContext();
            if(context != null) {
                Intent intent = new Intent(context, IdentityEditorActivity.class);
                if(id > 0){
                    intent.putExtra("identityId", id);
                }
                startActivity(intent);
            }
            // Finishing the mode triggers onDestroyActionMode, which clears the selection.
            mode.finish();
            return true;
        }

        // Delete
        if(R.id.action_delete == menuItem.getItemId() && this.adapter != null && this.adapter.getSelectionCount() > 0) {
            // Copied because onDestroyActionMode clears selection, while the dialog's listener
            // still needs these IDs afterwards.
            final ArrayList selected = new ArrayList(this.adapter.selection);

            // Don't allow deletion of the default identity
            if(selected.contains(1L)) {
                Snackbar snackbar = Snackbar.make(getView(), getString(R.string.cannot_delete_default_identity), Snackbar.LENGTH_LONG);
                snackbar.setTextColor(Color.RED);
                snackbar.show();
                // Returns true without finishing, so the mode and selection stay for the user to
                // adjust.
                return true;
            }

            // Ask the user if they're sure that they want to delete them
            {
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setTitle(R.string.delete_selected_title);
                // Only the count is passed, to pick the singular or plural message; no format
                // arguments are supplied.
                dialog.setMessage(getResources().getQuantityString(R.plurals.confirm_delete_selected_identity, selected.size()));
                dialog.setPositiveButton(R.string.yes, new DialogClickListener(this, 1, selected));
                dialog.setNegativeButton(R.string.no, null);
                dialog.show();
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onSelectionChanged() {
        if(this.actionMode != null) {
            // The title shows how many identities are selected; invalidate reruns
            // onPrepareActionMode to update Edit's visibility.
            this.actionMode.setTitle(String.valueOf(this.adapter.getSelectionCount()));
            this.actionMode.invalidate();
        }
    }

    @Override
    public final void onSelectionEnded() {
        if(this.actionMode != null) {
            this.actionMode.finish();
        }
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        if(this.adapter != null) {
            this.adapter.selection.clear();
            // Clears the IDs, leaves selection mode and redraws the rows; the copy made for the
            // delete dialog is unaffected.
            this.adapter.exitSelectionMode();
            this.adapter.notifyDataSetChanged();
        }
        this.actionMode = null;
    }
}
