/*
 * Drawer callbacks whose behavior depends on mode and on what target is. In mode 0 the target is a
 * MainActivity, and both opening and every slide step hide the soft keyboard using the window
 * token of the content_frame view. In this way the keyboard is already hidden while the drawer is
 * still being dragged, before it has fully opened.
 */
package app.irc.receiver;

import android.content.Context;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.R;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;


public final class DrawerListener extends DrawerLayout.SimpleDrawerListener {
    public final int mode;
    /**
     * Typed as KeyEvent.Callback, an interface that both Activity and View implement, so one field
     * holds either a MainActivity or a NavigationView; each branch casts it.
     */
    public final KeyEvent.Callback target;

    @Override
    public final void onDrawerClosed(View view) {
        NavigationView navigationView;
        switch(mode) {
            case 1:
                navigationView = (NavigationView) target;
                if (view == navigationView) {
            }
        }
    }

    @Override
    public final void onDrawerOpened(View view) {
        switch(mode) {
            case 0:
                MainActivity activity = (MainActivity) target;
                // Flags 0 means the keyboard is hidden unconditionally for the window holding
                // content_frame.
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                View contentFrame = activity.findViewById(R.id.content_frame);
                IBinder token = contentFrame.getWindowToken();
                inputManager.hideSoftInputFromWindow(token, 0);
                break;
            default:
                NavigationView navigationView = (NavigationView) target;
                if (view == navigationView) {
                    return;
                } else {
                    return;
                }
        }
    }

    @Override
    public final void onDrawerSlide(View view, float v) {
        // Slide events arrive repeatedly during a drag, so the hide call repeats on each one.
        switch (this.mode) {
            case 0:
                MainActivity activity = (MainActivity) this.target;
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                View contentFrame = activity.findViewById(R.id.content_frame);
                IBinder token = contentFrame.getWindowToken();
                inputManager.hideSoftInputFromWindow(token, 0);
                return;
            default:
        }
    }

    /**
     * Argument order is target first, then mode.
     */
    public DrawerListener(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }
}
