/*
 * Binds identity, message store or network rows, chosen by kind, and keeps the selected rows as a
 * list of keys. Each bind restores the row's selected state from that list and attaches fresh
 * click and long-click listeners for its item. The static toggle methods change the selection,
 * tell the SelectionListener, and redraw the list. removeIds drops rows by key without redrawing
 * them.
 */
package app.ui.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.irc.MessageStore;
import app.irc.Network;
import app.irc.ServerConfig;
import app.irc.Identity;
import app.irc.handler.SelectionListener;
import app.ui.listeners.ClickDispatcher;

import co.zalsavik.coreirc.R;

import i2.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Multi-select list of identities (kind 0), message stores (kind 1) or networks (kind 2).
 * Identities and networks are selected by id, message stores by key.
 */
public final class SelectableListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SelectableList {
    public final Context context;
    public final List items;
    public final int kind;
    /**
     * Holds boxed Long ids for identities and networks and String keys for message stores.
     * contains and remove compare with equals, so an Integer key would never match a Long id.
     */
    public final ArrayList selection = new ArrayList();
    public boolean selectionMode;
    public SelectionListener selectionListener;

    public SelectableListAdapter(Context context, List items, int kind) {
        this.context = context;
        this.kind = kind;
        // The items are copied, so removeIds never edits the caller's list; a null list gives an
        // empty adapter.
        this.items = items == null ? new ArrayList() : new ArrayList(items);
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any kind other than 0 or 1 falls to the network layout, and onBindViewHolder then casts
        // each item to Network.
        switch (this.kind) {
            case 0:
                return new IdentityViewHolder(inflater.inflate(R.layout.list_item_identity, parent, false));
            case 1:
                return new MessageStoreViewHolder(inflater.inflate(R.layout.list_item_message_store, parent, false));
            default:
                return new NetworkViewHolder(inflater.inflate(R.layout.list_item_network, parent, false));
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each item must have the type that kind implies, or the cast below throws
        // ClassCastException.
        Object item = this.items.get(position);
        View view = holder.itemView;
        switch (this.kind) {
            case 0: {
                IdentityViewHolder vh = (IdentityViewHolder) holder;
                Identity profile = (Identity) item;
                vh.nameView.setText(profile.name);
                vh.nicknamesView.setText(AppUtils.joinWithSeparator(", ", profile.sortedKeys()));
                vh.autoIdentView.setText(profile.authType);
                // The authentication label is hidden when blank, so it takes no space.
                vh.autoIdentView.setVisibility(AppUtils.isStringBlank(profile.authType) ? View.GONE : View.VISIBLE);
                // Rows are recycled, so the selected state is set on every bind. Otherwise a
                // reused view would keep another item's highlight.
                view.setSelected(this.selection.contains(profile.id));
                // The listeners are replaced on each bind so that a recycled view acts on its
                // current item.
                view.setOnClickListener(new ClickDispatcher(this, 6, profile));
                view.setOnLongClickListener(new LongClickListener(this, profile, 2));
                break;
            }
            case 1: {
                MessageStoreViewHolder vh = (MessageStoreViewHolder) holder;
                MessageStore store = (MessageStore) item;
                vh.nameView.setText(store.name);
                vh.networkView.setText(store.networkName);
                vh.sizeView.setText(AppUtils.formatSizeWithDecimals(store.bytes));
                view.setSelected(this.selection.contains(store.getKey()));
                view.setOnClickListener(new ClickDispatcher(this, 7, store));
                view.setOnLongClickListener(new LongClickListener(this, store, 3));
                break;
            }
            default: {
                NetworkViewHolder vh = (NetworkViewHolder) holder;
                Network network = (Network) item;
                vh.nameView.setText(network.name);
                // With no servers the text is set to null, which clears a recycled row. Host
                // "chat" and port 6697 give "chat:6697".
                String server = null;
                if (network.servers != null && network.servers.size() > 0) {
                    ServerConfig config = (ServerConfig) network.servers.get(0);
                    server = String.format("%s:%d", config.host, config.port);
                }
                vh.serverView.setText(server);
                view.setSelected(this.selection.contains(network.id));
                view.setOnClickListener(new ClickDispatcher(this, 8, network));
                view.setOnLongClickListener(new LongClickListener(this, network, 4));
                break;
            }
        }
    }

    public final int getSelectionCount() {
        return this.selection.size();
    }

    public final void exitSelectionMode() {
        // Only the mode flag is reset; the selection stays, and no listener is told.
        this.selectionMode = false;
    }

    public final void clearSelection() {
        this.selection.clear();
        this.selectionMode = false;
    }

    /**
     * Drops the rows whose id (key for message stores) is in ids.
     */
    public final void removeIds(List ids) {
        // Removing through the iterator avoids a ConcurrentModificationException. The key is
        // chosen by the item's type, not by kind.
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            Object item = it.next();
            Object id;
            if (item instanceof Network) {
                id = ((Network) item).id;
            } else if (item instanceof Identity) {
                id = ((Identity) item).id;
            } else {
                id = ((MessageStore) item).getKey();
            }
            // ids must hold the same key types as the selection list, Long or String. Nothing here
            // redraws the list, so a notify call must follow.
            if (ids.contains(id)) {
                it.remove();
            }
        }
    }

    public static void toggleNetworkSelection(SelectableListAdapter adapter, long networkId) {
        // Boxed as Long so that equals matches the ids that onBindViewHolder looks up.
        toggle(adapter, Long.valueOf(networkId));
    }

    public static void toggleIdentitySelection(SelectableListAdapter adapter, long identityId) {
        toggle(adapter, Long.valueOf(identityId));
    }

    public static void toggleStoreSelection(SelectableListAdapter adapter, String key) {
        toggle(adapter, key);
    }

    /**
     * Adds or removes the key, notifies onSelectionChanged, and leaves selection mode with onSelectionEnded
     * once nothing is selected.
     */
    public static void toggle(SelectableListAdapter adapter, Object key) {
        ArrayList selection = adapter.selection;
        if (selection.contains(key)) {
            // key is typed Object, so remove(Object) runs even for a boxed Long, never remove(int
            // index).
            selection.remove(key);
        } else {
            selection.add(key);
        }
        // onSelectionChanged also fires for the last removal. With one key selected, toggling it
        // gives onSelectionChanged, then onSelectionEnded, with selectionMode false.
        SelectionListener listener = adapter.selectionListener;
        if (listener != null) {
            listener.onSelectionChanged();
        }
        if (selection.size() == 0) {
            adapter.selectionMode = false;
            if (listener != null) {
                listener.onSelectionEnded();
            }
        }
        // Every row is redrawn so that all selected states match the list.
        adapter.notifyDataSetChanged();
    }
}
