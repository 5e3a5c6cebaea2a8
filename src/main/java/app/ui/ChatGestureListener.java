/*
 * Handles a confirmed single tap on the chat screen: if the fragment's view holds the info
 * overlay, it runs animateInfoOverlay with false, and infoOpen is set false either way.
 */
package app.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import co.zalsavik.coreirc.R;

public final class ChatGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final NetworkChatFragment chatFragment;

    public ChatGestureListener(NetworkChatFragment chatFragment) {
        this.chatFragment = chatFragment;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        NetworkChatFragment fragment = this.chatFragment;
        if (fragment != null) {
            View view = fragment.getView();
            if (view != null && view.findViewById(R.id.info_overlay) != null) {
                NetworkChatFragment.animateInfoOverlay(view, false);
            }

            fragment.infoOpen = false;
        }

        // Returns true so the tap counts as handled.
        return true;
    }
}
