/*
 * Routes a button tap by kind. Kind 6 opens the privacy policy URL from the string resources in a
 * browser, and every other kind shows the networks screen through the owning activity.
 */
package app.irc3;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.ui.NetworksFragment;

import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;

/**
 * Buttons of the landing and about screens: kind 6 opens the privacy policy in a browser, kind 7
 * opens the networks screen.
 */
public final class ClickListener implements View.OnClickListener {
    public final int kind;
    public final Fragment owner;

    public ClickListener(int kind, Fragment owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 6:
                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(owner.getString(R.string.privacy_policy_url)));
                owner.startActivity(browser);
                break;
            // Any kind other than 6 lands here. The activity is null once the fragment is
            // detached, and the tap is then dropped.
            default:
                MainActivity activity = (MainActivity) owner.getActivity();
                if (activity != null)
                    activity.showFragmentOfClass(NetworksFragment.class, true);
                break;
        }
    }
}
