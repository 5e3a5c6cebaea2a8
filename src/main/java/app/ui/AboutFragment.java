/*
 * Shows the about screen: when the view is created it fills the version label from the app's
 * package info and sends privacy-policy link clicks to a ClickListener built with this fragment,
 * and on each resume it locks MainActivity's drawer, refreshes the up indicator and sets the
 * action bar title.
 */
package app.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import app.irc3.ClickListener;
import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;

public class AboutFragment extends Fragment {

    public TextView versionView;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        // Set the version name text dynamically
        versionView = view.findViewById(R.id.about_version_name);
        {
            // Get app version info
            Context context = getContext();
            // getContext() is null once the fragment is detached, and then the version label keeps
            // its layout text.
            if(context != null) {
                PackageManager pm = context.getPackageManager();
                // Starts as the unknown string, so a NameNotFoundException, which the empty catch
                // swallows, still leaves a printable value.
                String version = getString(R.string.unknown);
                try {
                    version = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
                } catch(PackageManager.NameNotFoundException ignored){}
                versionView.setText(getString(R.string.about_version, version));
            }
        }

        view.findViewById(R.id.privacy_policy_link).setOnClickListener(new ClickListener(6, this));
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The cast assumes the host activity is MainActivity; a null context skips every UI
        // update.
        MainActivity activity = (MainActivity) getContext();
        if(activity != null) {
            activity.lockDrawer();
            activity.updateUpIndicator();

            // Set the title
            ActionBar bar = activity.getSupportActionBar();
            if(bar != null) {
                bar.setTitle(R.string.about);
            }
        }
    }
}
