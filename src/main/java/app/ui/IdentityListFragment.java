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

import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;
import co.zalsavik.coreirc.editors.RuleSetEditorActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import actionmode.ActionModeCallback;
import actionmode.ActionModeHandle;
import app.irc.handler.IrcEventListener;
import app.irc.receiver.DialogClickListener;
import app.irc3.AppDialogBuilder;
import app.storage.DbLoadTask;
import app.ui.listeners.ClickDispatcher;
import app.ui.lists.RuleSetAdapter;
import app.ui.lists.SessionEvent;
import appbar.TitleBar;
import decoration.SpacingItemDecoration;
import menu.MenuHolder;

public class IdentityListFragment extends Fragment implements ActionModeCallback, IrcEventListener
{
    public static final int DEFAULT_ID = 0;

    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    public TextView emptyView;
    public RuleSetAdapter adapter;
    public LinearLayoutManager layoutManager;
    public long networkId;
    public String networkName;
    public DbLoadTask loadTask;
    public ActionModeHandle actionMode;

    @Override
    public final View G(LayoutInflater inflater, ViewGroup container)
    {
        View rootView = inflater.inflate(R.layout.fragment_notification_rule_sets,
                container, false);
        Context context = q();
        layoutManager = new LinearLayoutManager(LinearLayoutManager.VERTICAL);
        FloatingActionButton fab = rootView.findViewById(R.id.fab_new_rule_set);
        fab.setOnClickListener(new ClickDispatcher(this, 16, context));
        recyclerView = rootView.findViewById(R.id.recycler_view_rule_set_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.i(new SpacingItemDecoration(context));
        recyclerView.setLayoutManager(layoutManager);
        emptyView = rootView.findViewById(R.id.no_results_rule_set_list);
        progressBar = rootView.findViewById(R.id.progress_bar_rule_set_list);
        return rootView;
    }

    @Override
    public final void O()
    {
        G = true;
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            loadTask = new DbLoadTask(this);
            loadTask.executeOnExecutor(DbLoadTask.THREAD_POOL_EXECUTOR);
        }
        MainActivity activity = (MainActivity) q();
        if (activity != null)
        {
            activity.lockDrawer();
            activity.updateUpIndicator();
            TitleBar titleBar = activity.getTitleBar();
            if (titleBar != null)
            {
                titleBar.setTitleText(getString(R.string.notifications_page_title, networkName));
            }
        }
    }

    @Override
    public final boolean onCreateActionMode(final ActionModeHandle mode, final MenuHolder menu)
    {
        actionMode = mode;
        mode.getMenuInflater().inflate(R.menu.menu_fragment_list, menu);
        return true;
    }

    @Override
    public final boolean onPrepareActionMode(final ActionModeHandle mode, final MenuHolder menu)
    {
        int selectedItemCount = (adapter != null) ? adapter.selectedKeys.size() : 0;
        menu.findItem(R.id.action_edit).setVisible(selectedItemCount == 1);
        return true;
    }

    @Override
    public final boolean onActionItemClicked(final ActionModeHandle mode, final MenuItem item)
    {
        if (R.id.action_edit == item.getItemId() && adapter != null &&
                adapter.selectedKeys.size() > DEFAULT_ID)
        {
            openRuleSetEditor((Long) adapter.selectedKeys.get(DEFAULT_ID), q());
            mode.finish();
            return true;
        }
        else if (R.id.action_delete == item.getItemId() && adapter != null &&
                adapter.selectedKeys.size() > DEFAULT_ID)
        {
            final ArrayList<Long> bindIds = new ArrayList<>(adapter.selectedKeys);
            AppDialogBuilder deleteMessageBuilder = new AppDialogBuilder(q());
            deleteMessageBuilder.setTitle(R.string.delete_selected_title);
            deleteMessageBuilder.setMessage(u().getQuantityString(R.plurals.confirm_delete_selected_ruleset,
                bindIds.size(), bindIds.size()));
            deleteMessageBuilder.setPositiveButton(R.string.yes,
                new DialogClickListener(this, 5, bindIds));
            deleteMessageBuilder.setNegativeButton(R.string.no);
            deleteMessageBuilder.show();
            return true;
        }
        return false;
    }

    @Override
    public final void onActionModeFinished(ActionModeHandle mode)
    {
        if (adapter != null)
        {
            adapter.selectedKeys.clear();
            adapter.selectionMode = false;
            adapter.d();
        }
        actionMode = null;
    }

    @Override
    public final void onConnected()
    {
        if (actionMode != null)
        {
            actionMode.finish();
        }
    }

    @Override
    public final void onDisconnected()
    {
        if (actionMode != null)
        {
            actionMode.setTitle(String.valueOf(adapter.selectedKeys.size()));
            actionMode.invalidate();
        }
    }

    @Override
    public final void onMessage(final SessionEvent event)
    {
        MainActivity activity = (MainActivity) q();
        if (activity != null)
        {
            activity.beginActionMode(this);
        }
    }

    public final void openRuleSetEditor(long ruleSetId, Context context)
    {
        if (context != null)
        {
            Intent editIntent = new Intent(context,
                RuleSetEditorActivity.class);
            editIntent.putExtra("networkId", networkId);
            if (ruleSetId > 0)
            {
                editIntent.putExtra("ruleSetId", ruleSetId);
            }
            startActivity(editIntent);
        }
    }
}
