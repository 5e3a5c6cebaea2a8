/*
 * Shows an identity's nicknames, ordered by a MapKeyComparator over the nicknameRanks map. Each
 * row has move up, move down and delete views wired to NicknameClickListener codes 0, 1 and 2.
 * setNicknames writes new ranks from a given order, re-sorts, refreshes the list and, when a
 * listener is set, copies the ranks into the editor's identity and saves it. The listener is cast
 * to IdentityEditorActivity, so a listener of any other type throws at that cast.
 */
package app.ui.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.irc.Identity;

import co.zalsavik.coreirc.R;
import co.zalsavik.coreirc.editors.IdentityEditorActivity;

import sort.MapKeyComparator;


import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class NicknameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final MapKeyComparator comparator;
    public final Context context;
    public ArrayList<String> nicknames;
    public NicknameListener listener;
    /**
     * Shared with the caller, not copied, so the puts in setNicknames change the caller's map.
     */
    public final Map nicknameRanks;

    public NicknameAdapter(Context context, Map nicknameRanks) {
        this.context = context;
        this.nicknameRanks = nicknameRanks;
        // Nicknames come only from the map's keys, so each one appears once.
        this.nicknames = new ArrayList(this.nicknameRanks.keySet());
        this.comparator = new MapKeyComparator(1, this.nicknameRanks);
        Collections.sort(this.nicknames, this.comparator);
    }

    @Override
    public final int getItemCount() {
        return this.nicknames != null ? this.nicknames.size() : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NicknameViewHolder vh = (NicknameViewHolder) holder;

        String name = this.nicknames.get(position);
        vh.nameView.setText(name);

        vh.moveUpView.setOnClickListener(new NicknameClickListener(this, name, 0));
        vh.moveDownView.setOnClickListener(new NicknameClickListener(this, name, 1));
        vh.deleteView.setOnClickListener(new NicknameClickListener(this, name, 2));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_nickname, parent, false);
        return new NicknameViewHolder(view);
    }

    public final void setNicknames(ArrayList<String> nicknames) {
        // Ranks start at 1 in list order; for example, [a, b, c] gives a=1, b=2, c=3.
        int i = 1;

        for (String nickname : nicknames) {
            // Existing keys are overwritten; keys absent from the new list keep their old rank and
            // still appear.
            this.nicknameRanks.put(nickname, i++);
        }

        // Rebuilt from the map's keys, not from the argument, and then sorted by rank.
        this.nicknames = new ArrayList(this.nicknameRanks.keySet());
        Collections.sort(this.nicknames, this.comparator);

        this.notifyDataSetChanged();

        NicknameListener listener = this.listener;
        if (listener != null) {
            // A separate HashMap copy, so later changes to nicknameRanks do not alter the
            // identity's priorities.
            HashMap ranks = new HashMap<>(this.nicknameRanks);
            IdentityEditorActivity editorActivity = (IdentityEditorActivity) listener;

            Identity identity = editorActivity.identity;
            if (identity != null) {
                identity.priorities = ranks;
            }

            editorActivity.saveIdentity(false, false);
            editorActivity.updateNicknameListHeight();
        }
    }
}
