package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.actionmode.ActionModeCallback;
import app.actionmode.ActionModeHandle;
import app.irc.handler.IrcEventListener;
import app.irc.receiver.DialogClickListener;
import app.irc3.AppDialogBuilder;
import app.irc3.MainEventHandler;
import app.menu.MenuHolder;
import app.messages.IrcMessages;
import app.snackbar.SnackbarFactory;
import app.storage.DbLoadTask;
import app.ui.decoration.SpacingItemDecoration;
import app.ui.listeners.ClickDispatcher;
import app.ui.lists.SelectableListAdapter;
import app.ui.lists.SessionEvent;
import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;
import co.zalsavik.coreirc.editors.IdentityEditorActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

/**
 * Identity list. A FAB adds an identity, and selecting rows starts an action mode to edit one
 * identity or delete several. Identities load from the database in the background.
 */
public class ChannelListFragment2 extends Fragment implements IrcEventListener, ActionModeCallback {

    public static final int NO_ID = 0;

    public LinearLayoutManager layoutManager;
    public TextView noResultsView;
    public ProgressBar progressBar;
    public ActionModeHandle actionMode;

    public DbLoadTask loadTask;
    public RecyclerView recyclerView;
    public SelectableListAdapter identityAdapter;

    @Override
    public final View G(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_identities, container, false);
        Context context = q();

        this.layoutManager = new LinearLayoutManager(1);

        // Set up the FAB
        {
            FloatingActionButton newIdentity = (FloatingActionButton) view.findViewById(R.id.fab_new_identity);
            newIdentity.setOnClickListener(new ClickDispatcher(this, 13, context));
        }

        // Set up the RecyclerView
        {
            this.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_identity_list);
            this.recyclerView.setHasFixedSize(true);
            this.recyclerView.i(new SpacingItemDecoration(context));
            this.recyclerView.setLayoutManager(this.layoutManager);
        }

        // No results text view
        this.noResultsView = (TextView) view.findViewById(R.id.no_results_identity_list);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_identity_list);

        return view;
    }

    @Override
    public final void O() {
        G = true;

        // Load identities from the DB
        if(this.loadTask == null || this.loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            this.loadTask = new DbLoadTask(this);
            this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }

        // Hide drawer, set title
        MainActivity activity = (MainActivity) q();
        if(activity != null) {
            activity.lockDrawer();
            activity.updateUpIndicator();
            IrcMessages bar = activity.getTitleBar();
            if(bar != null) {
                bar.setTitleResource(R.string.identities);
            }
        }
    }

    @Override
    public final void onMessage(SessionEvent event) {
        // Start the action mode with this fragment as the callback
        MainEventHandler activity = (MainActivity) q();
        if(activity != null) {
            activity.beginActionMode(this);
        }
    }

    @Override
    public final boolean onCreateActionMode(ActionModeHandle handle, MenuHolder mode) {
        this.actionMode = handle;
        handle.getMenuInflater().inflate(R.menu.menu_fragment_list, mode);
        return true;
    }

    @Override
    public final boolean onPrepareActionMode(ActionModeHandle a, MenuHolder mode) {
        SelectableListAdapter adapter = this.identityAdapter;
        int n = adapter != null ? adapter.getSelectedCount() : 0;
        MenuItem edit = mode.findItem(R.id.action_edit);
        // Edit applies to a single identity, so it is hidden unless exactly one row is selected.
        // With no adapter the count is 0.
        edit.setVisible(n == 1);
        return true;
    }

    @Override
    public final boolean onActionItemClicked(ActionModeHandle b, MenuItem menuItem) {
        // Edit
        if(R.id.action_edit == menuItem.getItemId() && this.identityAdapter != null && this.identityAdapter.getSelectedCount() > 0) {
            // Takes the first selected ID. The menu only offers edit when exactly one row is
            // selected.
            long id = (Long) this.identityAdapter.selectedIds.get(0);
            Context context = q();
            if(context != null) {
                Intent intent = new Intent(context, IdentityEditorActivity.class);
                // Non-positive IDs open the editor without an identityId extra.
                if(id > 0){
                    intent.putExtra("identityId", id);
                }
                b0(intent);
            }
            // Finishing the action mode clears the selection after the editor is launched.
            b.finish();
            return true;
        }

        // Delete
        if(R.id.action_delete == menuItem.getItemId() && this.identityAdapter != null && this.identityAdapter.getSelectedCount() > 0) {
            // Copied because onDestroyActionMode clears selectedIds, while the dialog's listener
            // still needs these IDs afterwards.
            final ArrayList selected = new ArrayList(this.identityAdapter.selectedIds);

            // Don't allow deletion of the default identity
            if(selected.contains(1L)) {
                SnackbarFactory snackbar = SnackbarFactory.make(I, x(R.string.cannot_delete_default_identity), 0);
                snackbar.setColor(-65536);
                snackbar.show();
                return true;
            }

            // Ask the user if they're sure that they want to delete them
            {
                AppDialogBuilder dialog = new AppDialogBuilder(q());
                dialog.setTitleResource(R.string.delete_selected_title);
                // selected.size() only picks the plural form and is not passed as a format
                // argument.
                dialog.setMessage(u().getQuantityString(R.plurals.confirm_delete_selected_identity, selected.size()));
                dialog.setPositiveButton(R.string.yes, new DialogClickListener(this, 1, selected));
                dialog.setNegativeButton(R.string.no);
                dialog.show();
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onDisconnected() {
        if(this.actionMode != null) {
            this.actionMode.setTitle(String.valueOf(this.identityAdapter.getSelectedCount()));
            this.actionMode.invalidate();
        }
    }

    @Override
    public final void onConnected() {
        if(this.actionMode != null) {
            this.actionMode.finish();
        }
    }

    @Override
    public final void onDestroyActionMode(ActionModeHandle a) {
        if(this.identityAdapter != null) {
            this.identityAdapter.selectedIds.clear();
            this.identityAdapter.resetSelection();
            this.identityAdapter.d();
        }
        this.actionMode = null;
    }
}
