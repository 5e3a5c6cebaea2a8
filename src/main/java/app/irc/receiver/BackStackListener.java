package app.irc.receiver;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;

/**
 * The back stack listener of MainActivity: it gives the drawer back once the stack is empty again.
 */
public final class BackStackListener implements FragmentManager.OnBackStackChangedListener {
    public final MainActivity activity;

    public BackStackListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackStackChanged() {
        // Screens on the back stack lock the drawer and show the up arrow; the root screens undo it.
        if (activity.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            // drawerToggle can be null here; the drawer is still unlocked in that case.
            if (activity.drawerToggle != null) {
                activity.drawerToggle.setDrawerIndicatorEnabled(true);
                // syncState redraws the indicator to match the drawer's current open or closed
                // state.
                activity.drawerToggle.syncState();
            }
        }
    }
}
