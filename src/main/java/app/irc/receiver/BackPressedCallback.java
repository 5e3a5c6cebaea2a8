package app.irc.receiver;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;

import co.zalsavik.coreirc.MainActivity;

/**
 * Back for MainActivity: pops the fragment back stack, and at its root moves the task to the
 * background so the activity and its chats stay alive.
 */
public final class BackPressedCallback extends OnBackPressedCallback {
    public final MainActivity activity;

    /**
     * When enabled is false, the dispatcher skips this callback until setEnabled(true) is called.
     */
    public BackPressedCallback(MainActivity activity, boolean enabled) {
        super(enabled);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            // Passing true lets the task move back even when this activity is not its root.
            activity.moveTaskToBack(true);
        }
    }
}
