package app.irc.receiver;

import android.view.View;

import androidx.fragment.app.k0_2;

import app.ui.ChannelListFragment2;
import app.ui.HelpFragment;
import app.ui.NetworksFragment;
import app.ui.SettingsFragment;

import co.zalsavik.coreirc.MainActivity;

import e.g_2;

/**
 * Modes 0 to 3 open a drawer destination and close the drawer. Any other mode navigates back only
 * when the drawer toggle flag e is false.
 */
public final class ClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    @Override
    public void onClick(View view) {
        MainActivity activity = this.activity;
        switch(mode) {
            case 0:
                activity.showFragmentOfClass(NetworksFragment.class, true);
                MainActivity.closeDrawer(activity);
                break;
            case 1:
                activity.showFragmentOfClass(ChannelListFragment2.class, true);
                MainActivity.closeDrawer(activity);
                break;
            case 2:
                activity.showFragmentOfClass(SettingsFragment.class, true);
                MainActivity.closeDrawer(activity);
                break;
            case 3:
                activity.showFragmentOfClass(HelpFragment.class, true);
                MainActivity.closeDrawer(activity);
                break;
            default:
                g_2 actionBarDrawerToggle = activity.drawerToggle;
                if (actionBarDrawerToggle != null && !actionBarDrawerToggle.e) {
                    k0_2 fragmentManager = activity.r.a();
                    if (fragmentManager != null) {
                        fragmentManager.M();
                    }
                }
                break;
        }
    }

    public ClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
