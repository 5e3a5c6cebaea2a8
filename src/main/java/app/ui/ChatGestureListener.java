package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import co.zalsavik.coreirc.R;

/**
 * A single tap on the chat closes the info overlay.
 */
public final class ChatGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final NetworkFragment chatFragment;

    public ChatGestureListener(NetworkFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        NetworkFragment fragment = this.chatFragment;
        if (fragment != null) {
            View view = fragment.I;
            if (view != null && view.findViewById(R.id.info_overlay) != null) {
                NetworkFragment.setInfoOverlay(view, false);
            }

            // The flag is cleared even if the overlay view is missing, so the state stays hidden.
            fragment.infoOverlayShown = false;
        }

        return true;
    }
}
