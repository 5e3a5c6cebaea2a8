/*
 * Runs a channel save or delete from the channel editor on the AsyncTask thread pool. onPreExecute
 * marks the dialog busy. doInBackground calls IrcDatabaseHelper with the host activity's database
 * and turns any exception into a -1 result. onPostExecute then runs on the UI thread and uses that
 * number to update the host's autojoin list, dismiss the dialog or show an error.
 */
package app.dialogs;

import android.os.AsyncTask;
import android.util.Log;

import app.irc.Channel;
import app.irc.handler.EditorHost;
import app.storage.IrcDatabaseHelper;

import co.zalsavik.coreirc.R;
import co.zalsavik.coreirc.editors.NetworkEditorActivity;

import java.util.List;

/**
 * Saves (kind 0) or deletes (any other kind) the channel of a channel editor.
 */
public final class ChannelEditorTask extends AsyncTask {
    public final int kind;
    public final ChannelEditorDialog dialog;

    public ChannelEditorTask(ChannelEditorDialog dialog, int kind) {
        this.kind   = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onPreExecute() {
        // Runs on the UI thread before the background work, so the user cannot edit the channel
        // while it is written.
        ChannelEditorDialog.setBusy(dialog, true);
    }

    @Override
    public final Object doInBackground(Object[] params) {
        switch (kind) {
            case 0: {
                long channelId;

                try {
                    // The dialog's context must be a NetworkEditorActivity. A failed cast or a
                    // detached dialog lands in the catch like any database error.
                    NetworkEditorActivity activity = (NetworkEditorActivity) dialog.getContext();
                    channelId = IrcDatabaseHelper.saveChannel(dialog.channel, activity.database, activity);
                } catch (Exception ex) {
                    Log.e("ChannelEditorDialog", "could not load channel", ex);
                    // -1 marks failure for onPostExecute, which treats any id of 0 or less as
                    // unsaved.
                    channelId = -1L;
                }

                return channelId;
            }

            default: {
                int rowsDeleted;

                try {
                    NetworkEditorActivity activity = (NetworkEditorActivity) dialog.getContext();
                    // The result is the number of rows removed, with -1 reserved for an exception,
                    // so 0 means nothing matched.
                    rowsDeleted = IrcDatabaseHelper.deleteChannelAutoJoin(dialog.channel, activity.database);
                } catch (Exception ex) {
                    Log.e("ChannelEditorDialog", "could not delete autojoin channel", ex);
                    rowsDeleted = -1;
                }

                return rowsDeleted;
            }
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        switch (kind) {
            case 0: {
                // The Long and Integer casts match the boxed values that doInBackground returns
                // for each kind.
                Long channelId = (Long) result;

                // The busy state is cleared after saving; the delete branch clears it on failure.
                ChannelEditorDialog.setBusy(dialog, false);

                if (channelId > 0L) {
                    EditorHost host = dialog.host;

                    if (host != null) {
                        Channel         channel         = dialog.channel;
                        NetworkEditorActivity activity  = (NetworkEditorActivity) host;
                        List<Channel>   channels        = activity.network.autojoinChannels;
                        int             position        = -1;

                        // Linear search by id: a match is replaced with the edited channel,
                        // otherwise the channel is appended. For ids [3, 7], id 7 replaces index 1
                        // and id 9 gives [3, 7, 9].
                        for (int i = 0; i < channels.size(); i++) {
                            if (channels.get(i).id == channel.id) {
                                position = i;
                                break;
                            }
                        }

                        if (position > -1) {
                            channels.set(position, channel);
                        } else {
                            channels.add(channel);
                        }

                        activity.showAutoJoinChannels(channels);
                    }

                    // The dialog closes after a successful save even when there is no host to
                    // update.
                    dialog.dismiss();
                } else {
                    dialog.showMessage(dialog.getResources().getString(R.string.channel_could_not_save));
                }
                return;
            }

            default: {
                Integer rowsDeleted = (Integer) result;

                // On a database error the dialog stays open and usable so the user can retry.
                if (rowsDeleted == -1) {
                    ChannelEditorDialog.setBusy(dialog, false);
                    dialog.showMessage(dialog.getResources().getString(R.string.channel_delete_db_error));
                } else if (rowsDeleted >= 0) {
                    // Zero rows deleted skips the list update but still closes the dialog. Busy is
                    // not cleared here because the dialog goes away.
                    if (rowsDeleted > 0) {
                        EditorHost host = dialog.host;

                        if (host != null) {
                            Channel         channel         = dialog.channel;
                            NetworkEditorActivity activity  = (NetworkEditorActivity) host;
                            List<Channel>   channels        = activity.network.autojoinChannels;
                            int             position        = -1;

                            for (int i = 0; i < channels.size(); i++) {
                                if (channels.get(i).id == channel.id) {
                                    position = i;
                                    break;
                                }
                            }

                            // Only a channel found in the list is removed, so the list is redrawn
                            // only when it changed.
                            if (position > -1) {
                                channels.remove(position);
                                activity.showAutoJoinChannels(channels);
                            }
                        }
                    }

                    dialog.dismiss();
                }
                return;
            }
        }
    }
}
