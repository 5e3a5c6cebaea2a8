/*
 * Handles long presses on rows of several adapters, choosing how to cast target and data by kind.
 * For kinds 0, 2, 3 and 4 and any other value, the first press starts selection mode and calls
 * onSelectionStarted once. The pressed item's key (channel name, identity id, store key, network
 * id or rule-set id) is then toggled through that adapter's static method, and the event is
 * consumed. Kind 1 instead records the pressed member row's adapter position in
 * MemberAdapter.pendingPosition and returns false. Because the press is not consumed, the view
 * goes on to open its context menu.
 */
package app.ui.lists;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.irc.RuleSetData;
import app.irc.MessageStore;
import app.irc.Network;
import app.irc.Identity;
import app.irc.Channel;
import app.irc.handler.SelectionListener;


public final class LongClickListener implements View.OnLongClickListener {
    public final Object data;
    public final RecyclerView.Adapter target;
    /**
     * Picks the branch in onLongClick and must match the real types of target and data, or the
     * casts throw ClassCastException.
     */
    public final int kind;
    public LongClickListener(RecyclerView.Adapter target, Object data, int kind) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override
    public final boolean onLongClick(View v) {

        switch (kind) {
            case 0: {
                ChannelListAdapter adapter = (ChannelListAdapter) target;
                Channel user = (Channel) data;

                // The first long press turns on selection mode and reports it once through
                // onSelectionStarted before toggling the item.
                if (!adapter.selectionMode) {
                    adapter.selectionMode = true;

                    SelectionListener listener = adapter.selectionListener;
                    if (listener != null) {
                        listener.onSelectionStarted(adapter);
                    }
                }

                // Channels are toggled by name, matching how ChannelListAdapter marks rows as
                // selected.
                ChannelListAdapter.toggleSelection(adapter, user.name);
                return true;
            }

            case 1: {
                MemberAdapter adapter = (MemberAdapter) target;
                MemberViewHolder holder = (MemberViewHolder) data;

                // -1 is RecyclerView.NO_POSITION; it remains when the holder is unbound, detached
                // or bound by another adapter.
                int position = -1;

                // getBindingAdapter is null when the holder is not bound, so a stale row leaves
                // position at -1.
                RecyclerView.Adapter checkAdapter = holder.getBindingAdapter();
                if (checkAdapter != null) {
                    // The cast assumes the row view's direct parent is the RecyclerView.
                    RecyclerView parent = (RecyclerView) holder.itemView.getParent();
                    if (parent != null) {
                        RecyclerView.Adapter adapterInUse = parent.getAdapter();
                        if (adapterInUse != null) {
                            position = parent.getChildAdapterPosition(holder.itemView);
                            // Discards the position if it is unknown or if the holder was bound by
                            // an adapter other than the one the RecyclerView now shows.
                            if (position == -1 || holder.getBindingAdapter() != adapterInUse) {
                                position = -1;
                            }
                        }
                    }
                }

                // Saved on the adapter for code that reads it after the press; the break leads to
                // return false, so the long press is not consumed.
                adapter.pendingPosition = position;
                break;
            }

            case 2: {
                SelectableListAdapter adapter = (SelectableListAdapter) target;
                Identity profile = (Identity) data;

                // Uses the same start-once step as kind 0; identities are toggled by id.
                if (!adapter.selectionMode) {
                    adapter.selectionMode = true;
                    SelectionListener listener = adapter.selectionListener;
                    if (listener != null) {
                        listener.onSelectionStarted(adapter);
                    }
                }
                SelectableListAdapter.toggleIdentitySelection(adapter, profile.id);
                return true;
            }

            case 3: {
                SelectableListAdapter adapter = (SelectableListAdapter) target;
                MessageStore store = (MessageStore) data;

                // Stores are toggled by getKey(), not by object identity.
                if (!adapter.selectionMode) {
                    adapter.selectionMode = true;
                    SelectionListener listener = adapter.selectionListener;
                    if (listener != null) {
                        listener.onSelectionStarted(adapter);
                    }
                }
                SelectableListAdapter.toggleStoreSelection(adapter, store.getKey());
                return true;
            }

            case 4: {
                SelectableListAdapter adapter = (SelectableListAdapter) target;
                Network network = (Network) data;

                // Networks are toggled by id.
                if (!adapter.selectionMode) {
                    adapter.selectionMode = true;
                    SelectionListener listener = adapter.selectionListener;
                    if (listener != null) {
                        listener.onSelectionStarted(adapter);
                    }
                }
                SelectableListAdapter.toggleNetworkSelection(adapter, network.id);
                return true;
            }

            // Any kind other than 0 to 4 lands here, including 5 as set by RuleSetAdapter, and
            // target is treated as a RuleSetAdapter.
            default:
            {
                RuleSetAdapter adapter = (RuleSetAdapter) target;
                RuleSetData ruleSetData = (RuleSetData) data;

                if (!adapter.selectionMode) {
                    adapter.selectionMode = true;
                    SelectionListener listener = adapter.selectionListener;
                    if (listener != null) {
                        listener.onSelectionStarted(adapter);
                    }
                }
                RuleSetAdapter.toggleSelection(adapter, ruleSetData.id);
                return true;
            }
        }
        // Reached only by kind 1, since every other branch returns true.
        return false;
    }
}
