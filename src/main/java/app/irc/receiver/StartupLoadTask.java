/*
 * Runs one of two startup jobs in the background. Mode 0 finds the external storage root and
 * stores its Download folder as the default download path. Any other mode loads the networks for
 * the navigation drawer, sets up their chats and pagers, opens a first tab, starts or restores
 * sessions, and rebuilds the menu.
 */
package app.irc.receiver;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;

import co.zalsavik.coreirc.MainActivity;

import app.irc.Network;
import app.storage.IrcDatabaseHelper;
import app.ui.HomeFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import i2.AppUtils;

import java.util.ArrayList;
import java.util.List;

public final class StartupLoadTask extends AsyncTask<Void, Void, Object> {
    public final int mode;
    public final MainActivity activity;

    public StartupLoadTask(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object doInBackground(Void... args) {
        switch (mode) {
            case 0:
                // A null activity yields null, and onPostExecute then writes no preference.
                if (activity != null)
                    return AppUtils.getExternalStorageRoot(activity);
                else
                    return null;
            default:
                ArrayList<Network> result = new ArrayList<>();
                try {
                    // On error the empty list is kept, so startup falls through to the home
                    // screen.
                    result = IrcDatabaseHelper.getNavNetworks(activity.database, activity);
                } catch (Exception e) {
                }
                return result;
        }
    }

    @Override
    public final void onPostExecute(Object o) {

        switch (mode) {
            case 0:
                // Set the default download folder to the path returned from doInBackground()
                String downloadPath = (String)o;
                if (downloadPath != null) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                    editor.putString("co.zalsavik.coreirc.preference.DefaultDownloadPath",
                            String.format("%s/Download", downloadPath));
                    editor.apply();
                }
                break;
            default:
                activity.networks = (List<Network>) o;
                if (activity.networks.size() == 0) {
                    // If there are no networks, go directly to the home fragment
                    activity.showFragmentOfClass(HomeFragment.class, false);
                    activity.defaultFragmentShown = true;
                } else {
                    // Chats are added for all networks before any pager is.
                    for (Network network : activity.networks)
                        activity.addNetworkChats(network);
                    for (Network network : activity.networks)
                        activity.addNetworkPager(network);

                    if (activity.networks.size() > 0 && activity.getTopFragment() == null) {
                        // A pending network id above zero wins; otherwise the first network in the
                        // list is opened. A tab opens only if no fragment is on top yet.
                        long networkId = (activity.pendingNetworkId > 0) ? activity.pendingNetworkId :
                                activity.networks.get(0).id;
                        activity.openNetworkTab(networkId, activity.pendingTarget);
                    }

                    // A running service gets one RESTORE_SESSIONS broadcast and the flag is reset;
                    // otherwise runnable 14 is posted to run after 1000 ms.
                    if (activity.serviceAlreadyRunning) {
                        Intent broadcast = new Intent("co.zalsavik.coreirc.Broadcast.RESTORE_SESSIONS");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcast);
                        activity.serviceAlreadyRunning = false;
                    } else {
                        new Handler().postDelayed(new MainActivityRunnable(14, activity), 1000);
                    }
                }
                // Runs whether or not any networks were loaded.
                activity.populateNavMenu();
        }
    }
}
