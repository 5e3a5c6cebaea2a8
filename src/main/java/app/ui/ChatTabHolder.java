package app.ui;

import app.ui.lists.AutocompleteListener;

/**
 * Links a tab position to its chat fragment for list callbacks.
 */
public final class ChatTabHolder implements AutocompleteListener {

    public final int position;
    public final NetworkChatFragment chatFragment;

    public ChatTabHolder(NetworkChatFragment chatFragment, int position) {
        this.position = position;
        this.chatFragment = chatFragment;
    }
}
