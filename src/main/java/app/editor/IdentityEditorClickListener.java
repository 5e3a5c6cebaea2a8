/*
 * Handles clicks in the identity editor, with the branch chosen by a mode fixed at construction.
 * Mode 0 adds the typed nickname to the nickname list. It rejects case-insensitive duplicates and
 * ranks the new name one above the highest positive rank. It then copies the ranks into the
 * identity and starts a save that neither leaves the editor nor shows errors. Any other mode opens
 * the PEM file chooser when write-storage permission is held, and otherwise records a pending pick
 * and asks for that permission.
 */
package app.editor;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;

import androidx.core.content.ContextCompat;

import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;
import co.zalsavik.coreirc.editors.IdentityEditorActivity;

import app.irc.Identity;
import app.ui.lists.NicknameAdapter;
import app.ui.lists.NicknameListener;
import com.google.android.material.snackbar.Snackbar;
import i2.AppUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Each button gets its own instance, and its mode decides which branch of onClick runs.
 */
public final class IdentityEditorClickListener implements View.OnClickListener {
    public final int mode;
    public final IdentityEditorActivity activity;

    public IdentityEditorClickListener(IdentityEditorActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        int mode = this.mode;
        IdentityEditorActivity activity = this.activity;

        switch (mode)
        {
            case 0: {
                String nickname = activity.nicknameInput.getText().toString();
                // Input that AppUtils.isStringBlank rejects never reaches the list; the else
                // branch shows a prompt instead.
                if (!AppUtils.isStringBlank(nickname)) {
                    NicknameAdapter adapter = (NicknameAdapter)activity.nicknameList.getAdapter();
                    // The list may have no adapter when the first nickname is added. One is then
                    // created with an empty rank map and the activity as its listener, so the save
                    // step below still runs.
                    if (adapter == null) {
                        adapter = new NicknameAdapter(activity, new HashMap<>());
                        adapter.listener = activity;
                        activity.nicknameList.setAdapter(adapter);
                    }

                    // This is the adapter's own map, not a copy, so the put below changes the
                    // adapter's data directly.
                    Map<String, Integer> priorities = adapter.nicknameRanks;
                    //Verify that user hasn't entered a duplicate nickname to add
                    for (String name : priorities.keySet()) {
                        // Case is ignored here, so adding "Nick" when "nick" exists shows a red
                        // snackbar and returns without changing the list.
                        if (name.equalsIgnoreCase(nickname)) {
                            Resources resources = activity.getResources();
                            // If resources are unavailable, the duplicate is still rejected, only
                            // without a message.
                            if (resources != null) {
                                String message = resources.getString
                                (R.string.already_added_nickname, nickname);
                                Snackbar snackbar = Snackbar.make(
                                        activity.findViewById(R.id.scroll_view_identity_editor),
                                        message, Snackbar.LENGTH_LONG);
                                snackbar.setBackgroundTint(Color.RED);
                                snackbar.show();
                            }
                            return;
                        }
                    }

                    //A rank of zero or less is skipped
                    int maxRank = 0;
                    Collection<Integer> currentRanks = priorities.values();
                    for (int currentRank : currentRanks) {
                        if (currentRank <= 0) {
                            continue;
                        }
                        maxRank = Math.max(maxRank, currentRank);
                    }

                    // Example: ranks {a=1, b=3, c=0} give maxRank 3, so the new nickname gets 4.
                    // An empty map gives 1.
                    priorities.put(nickname, maxRank + 1);
                    // The display list is rebuilt from the map keys and re-sorted with the
                    // adapter's comparator, so the new name appears in comparator order.
                    adapter.nicknames = new ArrayList<>(priorities.keySet());
                    Collections.sort(adapter.nicknames, adapter.comparator);
                    adapter.notifyDataSetChanged();

                    NicknameListener listener = adapter.listener;
                    if (listener != null) {
                        // The identity receives a copy, so later changes to the adapter's map do
                        // not reach identity.priorities through this reference.
                        HashMap<String, Integer> updatedRanks = new HashMap<>(priorities);
                        // The cast assumes the listener is the editor activity. A listener of any
                        // other type would throw ClassCastException here.
                        IdentityEditorActivity owner = (IdentityEditorActivity) listener;
                        Identity identity = owner.identity;
                        if (identity != null) {
                            identity.priorities = updatedRanks;
                        }
                        // Saves without leaving the editor or showing errors.
                        owner.saveIdentity(false, false);
                        owner.updateNicknameListHeight();
                    }

                    // Clears the input for the next nickname, then recalculates the list height
                    // now that the list has grown.
                    activity.nicknameInput.setText(null);
                    activity.updateNicknameListHeight();
                }
                else {
                    activity.showSnackbar(R.string.enter_nickname_to_add);
                }
                return;
            }
            default: {
                if (ContextCompat.checkSelfPermission
                        (activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    // The granted path clears pendingFilePick before opening the chooser.
                    activity.pendingFilePick = false;
                    activity.openPemFileChooser();
                } else {
                    // Records that a pick was requested while the permission was missing.
                    activity.pendingFilePick = true;
                    MainActivity.requestPermissionCompat(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            1001,
                            activity.getResources().getString(R.string.pem_file_rationale),
                            activity);
                }
                return;
            }
        }
    }
}
