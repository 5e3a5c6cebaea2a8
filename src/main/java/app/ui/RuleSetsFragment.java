/*
 * Lists a network's notification rule sets and lets the user edit or delete them through a
 * contextual action mode. onCreateView builds the list views and hands the floating button to a
 * ClickDispatcher. onResume starts a DbLoadTask for this fragment and sets the page title. The
 * adapter's selection callbacks start, retitle and finish the action mode, and onDestroyActionMode
 * clears the adapter's selection. networkId and networkName are public fields that this class
 * reads but never assigns; adapter is also never assigned here, which is why most uses check it
 * for null.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;
import co.zalsavik.coreirc.editors.RuleSetEditorActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import app.irc.handler.SelectionListener;
import app.irc.receiver.DialogClickListener;
import app.storage.DbLoadTask;
import app.ui.listeners.ClickDispatcher;
import app.ui.lists.RuleSetAdapter;
import app.ui.lists.SelectableList;

public class RuleSetsFragment extends Fragment implements ActionMode.Callback, SelectionListener
{
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView emptyView;
    public RuleSetAdapter adapter;
    public LinearLayoutManager layoutManager;
    /**
     * Passed as the networkId extra on every editor launch.
     */
    public long networkId;
    public String networkName;
    /**
     * Kept so that onResume does not start a second load while this one is still pending or
     * running.
     */
    public DbLoadTask loadTask;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode; the selection callbacks
     * use it to tell whether action mode is active.
     */
    public ActionMode actionMode;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_notification_rule_sets,
                container, false);
        Context context = getContext();
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        FloatingActionButton fab = rootView.findViewById(R.id.fab_new_rule_set);
        fab.setOnClickListener(new ClickDispatcher(this, 16, context));
        recyclerView = rootView.findViewById(R.id.recycler_view_rule_set_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(layoutManager);
        emptyView = rootView.findViewById(R.id.no_results_rule_set_list);
        progressBar = rootView.findViewById(R.id.progress_bar_rule_set_list);
        return rootView;
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // A new load starts on the first resume or after the previous task has finished, so
        // returning to the fragment does not queue a duplicate.
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            loadTask = new DbLoadTask(this);
            // The thread pool lets this load run alongside other AsyncTasks instead of waiting
            // behind them on the default serial executor.
            loadTask.executeOnExecutor(DbLoadTask.THREAD_POOL_EXECUTOR);
        }
        // The cast assumes a MainActivity host; getContext() is null while the fragment is
        // detached, and the null check covers that.
        MainActivity activity = (MainActivity) getContext();
        if (activity != null)
        {
            activity.lockDrawer();
            activity.updateUpIndicator();
            ActionBar titleBar = activity.getSupportActionBar();
            if (titleBar != null)
            {
                titleBar.setTitle(getString(R.string.notifications_page_title, networkName));
            }
        }
    }

    @Override
    public final boolean onCreateActionMode(final ActionMode mode, final Menu menu)
    {
        // Stored so that the selection callbacks can retitle or finish the mode.
        actionMode = mode;
        mode.getMenuInflater().inflate(R.menu.menu_fragment_list, menu);
        return true;
    }

    @Override
    public final boolean onPrepareActionMode(final ActionMode mode, final Menu menu)
    {
        // Edit is shown only when exactly one item is selected; with 3 selected, only delete
        // remains visible.
        int selectedItemCount = (adapter != null) ? adapter.selectedKeys.size() : 0;
        menu.findItem(R.id.action_edit).setVisible(selectedItemCount == 1);
        return true;
    }

    @Override
    public final boolean onActionItemClicked(final ActionMode mode, final MenuItem item)
    {
        if (R.id.action_edit == item.getItemId() && adapter != null &&
                adapter.selectedKeys.size() > 0)
        {
            // The edit item is visible only for a single selection, so the first key is the id of
            // the selected rule set.
            openRuleSetEditor(adapter.selectedKeys.get(0), getContext());
            mode.finish();
            return true;
        }
        else if (R.id.action_delete == item.getItemId() && adapter != null &&
                adapter.selectedKeys.size() > 0)
        {
            // Snapshot of the keys, so that a later clear of selectedKeys (for example in
            // onDestroyActionMode) cannot change what the Yes button receives.
            final ArrayList<Long> bindIds = new ArrayList<>(adapter.selectedKeys);
            AlertDialog.Builder deleteMessageBuilder = new AlertDialog.Builder(getContext());
            deleteMessageBuilder.setTitle(R.string.delete_selected_title);
            // The quantity string picks singular or plural wording and fills in the count; 2
            // selected gives the plural form with 2.
            deleteMessageBuilder.setMessage(getResources().getQuantityString(R.plurals.confirm_delete_selected_ruleset,
                bindIds.size(), bindIds.size()));
            deleteMessageBuilder.setPositiveButton(R.string.yes,
                new DialogClickListener(this, 5, bindIds));
            // A null listener makes No simply dismiss the dialog.
            deleteMessageBuilder.setNegativeButton(R.string.no, null);
            deleteMessageBuilder.show();
            return true;
        }
        return false;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode)
    {
        if (adapter != null)
        {
            // Leaving action mode clears both the keys and selection mode, then redraws every row
            // so the selection highlights disappear.
            adapter.selectedKeys.clear();
            adapter.selectionMode = false;
            adapter.notifyDataSetChanged();
        }
        actionMode = null;
    }

    @Override
    public final void onSelectionEnded()
    {
        if (actionMode != null)
        {
            actionMode.finish();
        }
    }

    @Override
    public final void onSelectionChanged()
    {
        if (actionMode != null)
        {
            // invalidate re-runs onPrepareActionMode, so the edit item's visibility follows the
            // new count.
            actionMode.setTitle(String.valueOf(adapter.selectedKeys.size()));
            actionMode.invalidate();
        }
    }

    @Override
    public final void onSelectionStarted(final SelectableList list)
    {
        MainActivity activity = (MainActivity) getContext();
        if (activity != null)
        {
            // Passing this as the callback makes the framework call onCreateActionMode next.
            activity.startSupportActionMode(this);
        }
    }

    public final void openRuleSetEditor(long ruleSetId, Context context)
    {
        if (context != null)
        {
            Intent editIntent = new Intent(context,
                RuleSetEditorActivity.class);
            editIntent.putExtra("networkId", networkId);
            // A non-positive id such as 0 sends only networkId to the editor.
            if (ruleSetId > 0)
            {
                editIntent.putExtra("ruleSetId", ruleSetId);
            }
            startActivity(editIntent);
        }
    }
}
