package app.ui;

import app.ui.lists.AutocompleteListener;

/**
 * Takes a tapped autocomplete suggestion into a chat screen's input: mode 0 completes a nick,
 * mode 1 a command.
 */
public final class ChatAutocompleteListener implements AutocompleteListener {

    /**
     * Fixed per listener, so nick and command lists each need their own instance.
     */
    public final int mode;
    public final NetworkChatFragment chatFragment;

    public ChatAutocompleteListener(NetworkChatFragment chatFragment, int mode) {
        this.mode = mode;
        this.chatFragment = chatFragment;
    }
}
