package app.irc.receiver;

import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;

import com.google.android.material.navigation.NavigationView;

import java.util.Objects;

import v0.f_2;

/**
 * Mode 0 hides the keyboard for MainActivity. Mode 1 serves NavigationView. target must match the
 * mode.
 */
public final class DrawerListener extends f_2 {
    public final int mode;
    public final KeyEvent.Callback target;

    @Override
    public final void d(View view) {
        NavigationView navigationView;
        switch(mode) {
            case 1:
                navigationView = (NavigationView) target;
                // Events for drawers other than this NavigationView are ignored.
                if (view == navigationView) {
                    w3.f_2 helper = navigationView.x;
                    w3.c_2 listener = helper.a;
                    if (listener != null) {
                        listener.c(helper.c);
                    }
                    // Resets s to 0 and recomputes with the current size only when t is set and s
                    // is non-zero.
                    if (navigationView.t && navigationView.s != 0) {
                        navigationView.s = 0;
                        navigationView.h(navigationView.getWidth(), navigationView.getHeight());
                    }
            }
        }
    }

    @Override
    public final void a(View view) {
        switch(mode) {
            case 0:
                MainActivity activity = (MainActivity) target;
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService("input_method");
                View contentFrame = activity.findViewById(R.id.content_frame);
                IBinder token = contentFrame.getWindowToken();
                // Hides the soft keyboard when the drawer opens so it does not cover the drawer.
                inputManager.hideSoftInputFromWindow(token, 0);
                break;
            default:
                NavigationView navigationView = (NavigationView) target;
                if (view == navigationView) {
                    w3.f_2 helper = navigationView.x;
                    Objects.requireNonNull(helper);
                    view.post(new androidx.activity.d_2(8, helper));
                    return;
                } else {
                    return;
                }
        }
    }

    @Override
    public final void c(float v) {
        switch (this.mode) {
            case 0:
                MainActivity activity = (MainActivity) this.target;
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService("input_method");
                View contentFrame = activity.findViewById(R.id.content_frame);
                IBinder token = contentFrame.getWindowToken();
                inputManager.hideSoftInputFromWindow(token, 0);
                return;
            default:
        }
    }

    public DrawerListener(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }
}
