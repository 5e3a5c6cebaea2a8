package app.ui;

import app.ui.lists.ListCallback;

/**
 * Links a tab position to its chat fragment for list callbacks.
 */
public final class ChatTabHolder implements ListCallback {

    public final int position;
    public final NetworkFragment chatFragment;

    public ChatTabHolder(NetworkFragment chatFragment, int position) {
        this.position = position;
        this.chatFragment = chatFragment;
    }
}
