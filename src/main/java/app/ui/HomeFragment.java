/*
 * Shows the landing screen, whose networks button forwards clicks to a ClickListener built with
 * this fragment, and resets the action bar title to the app name on every resume.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.irc3.ClickListener;
import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;

public class HomeFragment extends Fragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_landing, container, false);
        view.findViewById(R.id.button_landing_networks)
                .setOnClickListener(new ClickListener(7, this));
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A null context means the fragment is detached, so the title is left alone.
        MainActivity activity = (MainActivity) getContext();
        if(activity != null) {
            activity.getSupportActionBar().setTitle(R.string.app_name);
        }
    }
}
