/*
 * A View.OnClickListener tied to one MainActivity; the mode fixed at construction picks the
 * branch, so each button needs its own instance. Destinations are shown through
 * showFragmentOfClass with true as second argument, and the drawer is closed through
 * MainActivity's static helper.
 */
package app.irc.receiver;

import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.fragment.app.FragmentManager;

import app.ui.IdentitiesFragment;
import app.ui.AboutFragment;
import app.ui.NetworksFragment;
import app.ui.SettingsFragment;

import co.zalsavik.coreirc.MainActivity;

/**
 * Modes 0 to 3 open a drawer destination and close the drawer. Any other mode navigates back only
 * when the drawer indicator is off.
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
                activity.showFragmentOfClass(IdentitiesFragment.class, true);
                MainActivity.closeDrawer(activity);
                break;
            case 2:
                activity.showFragmentOfClass(SettingsFragment.class, true);
                MainActivity.closeDrawer(activity);
                break;
            case 3:
                activity.showFragmentOfClass(AboutFragment.class, true);
                MainActivity.closeDrawer(activity);
                break;
            default:
                // With the indicator disabled the click pops one back-stack entry; with it enabled
                // or with no toggle set, the click does nothing here.
                ActionBarDrawerToggle actionBarDrawerToggle = activity.drawerToggle;
                if (actionBarDrawerToggle != null && !actionBarDrawerToggle.isDrawerIndicatorEnabled()) {
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    if (fragmentManager != null) {
                        fragmentManager.popBackStack();
                    }
                }
                break;
        }
    }

    /**
     * Argument order is activity first, then mode, the reverse of DrawerListener's constructor.
     */
    public ClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
