/*
 * Shows one network's channel list in a RecyclerView with a filter field, sort dropdown, list
 * button and last-updated label, and lets the user select channels to join. setNetwork installs a
 * new ChannelListAdapter keyed by network ID and refreshes the title, while setFetching swaps
 * progress views for the sort and date views. Starting a selection opens a support action mode
 * with this fragment as callback; its join action drops channels MainActivity already has a
 * message adapter for and confirms the rest through JoinChannelsListener. Ending the mode clears
 * the adapter's selection, and filter, sort and list-button events go to dispatcher objects built
 * around this fragment.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.irc.handler.SelectionListener;
import app.ui.listeners.ClickDispatcher;
import app.ui.listeners.TextWatcherDispatcher;
import app.ui.lists.ChannelListAdapter;
import app.ui.lists.ChannelListCallback;
import app.ui.lists.SelectableList;
import app.ui.lists.SortOptionClickListener;
import i2.AppUtils;
import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Date;

public class ChannelListFragment extends Fragment implements SelectionListener, ChannelListCallback, ActionMode.Callback {
    /**
     * Defaults to 0, so setNetwork builds an adapter only when called with a different ID; a first
     * call with ID 0 leaves channelAdapter null.
     */
    public long networkId;
    public String networkName;
    /**
     * Null until setNetwork switches networks and replaced, not reused, on each switch, so code
     * reading it checks for null first.
     */
    public ChannelListAdapter channelAdapter;
    public RecyclerView channelRecyclerView;
    public TextInputEditText filterInput;
    public TextInputLayout sortByLayout;
    public AutoCompleteTextView sortByDropdown;
    public Button listButton;
    public TextView lastUpdatedView;
    public View noResultsView;
    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode, so it is non-null only while
     * selection mode is showing.
     */
    public ActionMode actionMode;
    /**
     * Formatted with AppUtils.shortDateFormat into the last-updated label when the view is
     * created; while it is null the label keeps its layout text.
     */
    public Date lastUpdatedDate;
    public boolean isFetching;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_list, container, false);

        Context context = getContext();

        // Set up the RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        this.channelRecyclerView = view.findViewById(R.id.channel_list_view);
        channelRecyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        channelRecyclerView.setLayoutManager(layoutManager);
        // The adapter may still be null here; setNetwork attaches its new adapter itself when the
        // RecyclerView already exists, and this line covers views created afterwards.
        channelRecyclerView.setAdapter(channelAdapter);

        // Find views
        this.noResultsView = view.findViewById(R.id.channel_list_no_results);
        this.listButton = view.findViewById(R.id.channel_list_button_list);
        this.filterInput = view.findViewById(R.id.channel_list_input_filter);
        this.lastUpdatedView = view.findViewById(R.id.text_last_updated);

        // Set up the sort by dropdown
        this.sortByLayout = view.findViewById(R.id.channel_list_layout_sort_by);
        {
            this.sortByDropdown = view.findViewById(R.id.channel_list_autocomplete_sort_by);
            String[] sortOptions = getResources().getStringArray(R.array.channel_sort_options);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(
                    context,
                    android.R.layout.simple_list_item_1,
                    sortOptions);
            this.sortByDropdown.setAdapter(adapter);
            // The listener gets the same array the dropdown shows, so a clicked position indexes
            // the matching option.
            this.sortByDropdown.setOnItemClickListener(new SortOptionClickListener(this, 2, sortOptions));
        }

        // Set up listeners
        filterInput.addTextChangedListener(new TextWatcherDispatcher(2, this));
        listButton.setOnClickListener(new ClickDispatcher(this, 12, context));

        // Update lastUpdatedView
        Date date = lastUpdatedDate;
        if(date != null) {
            lastUpdatedView.setText(getString(R.string.updated_date, AppUtils.shortDateFormat.format(date)));
        }
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Reset UI stuff
        View sortBy = this.sortByLayout;
        // setFetching(true) hides the sort dropdown and last-updated label, so starting again
        // shows them even if a fetching state was left behind.
        if(sortBy != null) sortBy.setVisibility(View.VISIBLE);
        View lastUpdated = this.lastUpdatedView;
        if(lastUpdated != null) lastUpdated.setVisibility(View.VISIBLE);
        updateNoResultsView();
    }

    @Override
    public final void onResume() {
        super.onResume();

        MainActivity activity = (MainActivity) getContext();
        if(activity != null) {
            activity.lockDrawer();
            activity.updateUpIndicator();
            updateTitle();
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
    public final boolean onCreateActionMode(ActionMode mode, android.view.Menu menu) {
        this.actionMode = mode;
        mode.getMenuInflater().inflate(R.menu.menu_channel_list, menu);
        // Returning true lets the action mode start; the reference kept here is how the selection
        // callbacks update or finish it.
        return true;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, android.view.Menu menu) {
        return true;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
        // Join one or more channels
        if(menuItem.getItemId() == R.id.action_join && channelAdapter !=null) {
            // Get all selected channels
            Context context = getContext();
            MainActivity activity = (MainActivity) context;
            // The selection is an untyped list of channel names, cast to String below.
            ArrayList channels = channelAdapter.selected;

            // Only join channels that are not already joined
            ArrayList<String> joins = new ArrayList<>();
            // With no activity, joins stays empty, so every selected channel falls through to the
            // already-joined snackbar.
            if(activity != null) {
                for(String channel : (ArrayList<String>) channels) {
                    // A channel counts as joined when MainActivity already has a message adapter
                    // for this network and name; for a selection of #a and #b where only #a has
                    // one, joins is just #b.
                    if(!activity.hasMessageAdapter(this.networkId, channel)) {
                        joins.add(channel);
                    }
                }
            }

            // Confirm that they really want to join them
            if(joins.size() > 0) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                // The count is passed twice: once to choose the plural form and once as the format
                // argument.
                dialog.setTitle(getResources().getQuantityString(R.plurals.join_channel_title, joins.size(), joins.size()));
                dialog.setMessage(getString(R.string.confirm_want_to_join, AppUtils.joinWithAnd(context, joins)));
                // joins is a fresh list, so clearing the adapter's selection when the mode ends
                // doesn't change what the listener sends.
                dialog.setPositiveButton(R.string.yes, new JoinChannelsListener(
                        this,
                        joins,
                        context,
                        mode,
                        activity));
                dialog.setNegativeButton(R.string.no, null);
                dialog.show();
            }

            // Tell the user if all those selected were already joined
            else if (channels.size() > 0) {
                Snackbar.make(
                                getView(),
                                getString(R.string.already_in, AppUtils.joinWithAnd(context, channels)),
                                Snackbar.LENGTH_SHORT)
                        .show();
            }
        }
        return false;
    }

    @Override
    public final void onSelectionChanged() {
        if(this.actionMode != null) {
            // The title shows the selection count; invalidate makes the mode call
            // onPrepareActionMode again.
            this.actionMode.setTitle(String.valueOf(this.channelAdapter.selected.size()));
            this.actionMode.invalidate();
        }
    }

    @Override
    public final void onSelectionEnded() {
        if(this.actionMode != null) {
            // Finishing leads to onDestroyActionMode, which clears the adapter's selection.
            this.actionMode.finish();
        }
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        if(this.channelAdapter != null) {
            // Clears the selection, leaves selection mode and redraws every row so checked states
            // disappear; the field is then reset so later selection events don't touch a finished
            // mode.
            this.channelAdapter.selected.clear();
            this.channelAdapter.selectionMode = false;
            this.channelAdapter.notifyDataSetChanged();
        }
        this.actionMode = null;
    }

    /**
     * Sets the ID of a different network to show channels for.
     * @param id The ID of the network to show channels for.
     */
    public final void setNetwork(long id, String name) {
        // The same ID is a no-op, name included: setNetwork(5, "a") then setNetwork(5, "b") keeps
        // "a" in the title. A new ID discards the old adapter and its contents.
        if(this.networkId != id) {
            Context context = getContext();
            this.channelAdapter = new ChannelListAdapter(id);

            // Update the channel adapter if possible
            RecyclerView recyclerView = this.channelRecyclerView;
            // Before the view exists there is nothing to attach to; onCreateView picks up the
            // field later.
            if(recyclerView != null) {
                recyclerView.setAdapter(this.channelAdapter);
            }

            // Change ID and name, update the title
            this.networkId = id;
            this.networkName = name;
            updateTitle();
        }
    }

    public final void setFetching(boolean fetching) {
        // Stored as given; the view updates below run only while the fragment has a view.
        this.isFetching = fetching;

        // Update UI visibility
        View root = getView();
        if(root != null) {
            // The no-results view is only hidden here; showing it again is left to
            // updateNoResultsView.
            if(fetching) {
                // Hide the no results view.
                root.findViewById(R.id.channel_list_no_results).setVisibility(View.GONE);
            }
            root.findViewById(R.id.channel_list_fetching_progress_bar).setVisibility(fetching ? View.VISIBLE : View.GONE);
            root.findViewById(R.id.channel_list_fetching_text).setVisibility(fetching ? View.VISIBLE : View.GONE);
            // The progress views and the sort and date views take opposite visibility, so one
            // group shows at a time.
            root.findViewById(R.id.channel_list_layout_sort_by).setVisibility(fetching ? View.GONE : View.VISIBLE);
            root.findViewById(R.id.text_last_updated).setVisibility(fetching ? View.GONE : View.VISIBLE);

            if(!fetching) {
                AutoCompleteTextView dropdown = root.findViewById(R.id.channel_list_autocomplete_sort_by);
                // AutoCompleteTextView is an EditText, so this puts the text cursor at offset 0
                // rather than choosing a sort option.
                dropdown.setSelection(0);
            }
        }
    }

    /**
     * Updates the channel list title to the appropriate text, depending on if the adapter has values.
     */
    public final void updateTitle() {
        MainActivity activity = (MainActivity) getContext();
        if(activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if(actionBar != null) {
                String title;

                // Get the number of items in the adapter
                int adapterItemCount = channelAdapter != null ? this.channelAdapter.getItemCount() : 0;
                // With 12 channels and network name "net" the title is the network plural form
                // filled with 12 and "net"; with 0 channels and no name it is the plain channels
                // string.
                if(adapterItemCount > 0) {
                    title = this.networkName != null ?
                            getResources().getQuantityString(R.plurals.channel_list_title_number_network, adapterItemCount, adapterItemCount, this.networkName) :
                            getResources().getQuantityString(R.plurals.channel_list_title_number, adapterItemCount, adapterItemCount);
                }

                else {
                    title = this.networkName != null ?
                            getString(R.string.channel_list_title_network, this.networkName) :
                            getString(R.string.channels);
                }
                actionBar.setTitle(title);
            }
        }
    }

    public final void updateNoResultsView() {
        View noResults = this.noResultsView;
        if(noResults != null) {
            ChannelListAdapter adapter = channelAdapter;
            if(adapter != null) {
                int visibility = View.GONE;
                // Shown only for an empty list with a blank filter, so an empty result from a
                // non-blank query keeps it hidden; with no adapter the visibility is left as it
                // was.
                if(adapter.getItemCount() == 0) {
                    if(AppUtils.isStringBlank(adapter.query)) {
                        visibility = View.VISIBLE;
                    }
                }
                noResults.setVisibility(visibility);
            }
        }
    }
}
