/*
 * Routes the chat screen's send button, hardware Enter keys and keyboard send action into one send
 * path. That path hides autocomplete and passes non-blank input to the fragment's input handler.
 */
package app.ui.lists;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.ui.NetworkChatFragment;

import i2.AppUtils;

/**
 * Input of the chat screen: the send button, the Enter key and the keyboard action send the typed
 * line; the "previous" keyboard action (SoftKeyboardScrollback) recalls the last input.
 */
public final class ChatInputListener implements View.OnClickListener, View.OnKeyListener, TextView.OnEditorActionListener {
    public final NetworkChatFragment fragment;

    public ChatInputListener(NetworkChatFragment fragment) {
        this.fragment = fragment;
    }

    public final void send() {
        if (this.fragment.inputField == null) {
            return;
        }
        // Text is read with null as the default. Missing or blank input sends nothing and leaves
        // autocomplete as it is.
        String input = AppUtils.getTextOrDefault(this.fragment.inputField.getText(), null, false);
        if (!AppUtils.isStringBlank(input)) {
            NetworkChatFragment.hideAutoComplete(this.fragment);
            NetworkChatFragment.handleInput(this.fragment, input);
        }
    }

    @Override
    public final void onClick(View v) {
        send();
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER) {
            return false;
        }
        // Enter is consumed on both down and up but sends only on up, so one press sends once.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            send();
        }
        return true;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_PREVIOUS) {
            NetworkChatFragment.showPreviousInput(this.fragment);
            return true;
        }
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            send();
            return true;
        }
        // Other actions return false, so the keyboard's default handling applies to them.
        return false;
    }
}
