/*
 * A text watcher whose reaction to edits depends on a type code. Depending on that code it filters
 * the channel list, autosaves an identity, handles a SearchView, or, for any other code, drives
 * chat input autocomplete in NetworkChatFragment. Only onTextChanged does work. The chat branch
 * looks at the spaces and the cursor position in the input to decide between nick suggestions,
 * slash-command suggestions and hiding the panel, and it records the text as pendingTab.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.zalsavik.coreirc.R;
import co.zalsavik.coreirc.editors.IdentityEditorActivity;

import app.ui.ChannelListFragment;
import app.ui.NetworkChatFragment;
import app.ui.ChatAutocompleteListener;
import app.ui.lists.AutocompleteAdapter;
import app.ui.lists.ChannelListAdapter;
import app.ui.lists.ChatPagerAdapter;

import com.google.android.material.snackbar.Snackbar;

import i2.AppUtils;
import commands.IrcCommands;

public final class TextWatcherDispatcher implements TextWatcher {

    public final Object target;
    /**
     * Unlike target, type is not final, and whatever value it holds decides how target is cast on
     * the next change.
     */
    public int type;

    public TextWatcherDispatcher(IdentityEditorActivity thisInstance) {

        // Shorthand for type 1, the identity autosave.
        this(1, thisInstance);
    }

    public TextWatcherDispatcher(int type, Object thisInstance) {

        this.type = type;
        this.target = thisInstance;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

        switch(type) {
            case 2: {

                // While the channel list is still being fetched, typing non-empty text only shows
                // a wait snackbar and no filtering happens; clearing the text does nothing.
                if(((ChannelListFragment)target).isFetching) {

                    if (AppUtils.getTextOrDefault(s, "", true).length() > 0) {

                        Snackbar.make(((ChannelListFragment)target).getView(),
                                ((ChannelListFragment)target).getView()
                                        .getResources()
                                        .getText(R.string.wait_for_channel_list),
                                Snackbar.LENGTH_LONG).show();
                    }

                } else {
                    ChannelListAdapter adapter =
                            ((ChannelListFragment)target).channelAdapter;

                    if (adapter != null) {

                        // The query is stored first, so that applyFilter sees it before the list
                        // is redrawn.
                        adapter.query = (AppUtils.getTextOrDefault(s, null, true));
                        adapter.applyFilter();
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            }
            case 1: {

                IdentityEditorActivity thisInstance = (IdentityEditorActivity)target;

                // Every text change saves the identity, with both flags false.
                thisInstance.saveIdentity(false, false);
                break;
            }
            case 0: {

                SearchView searchView = (SearchView)target;

                // SearchView keeps its query state and views up to date itself.
                s.toString();
                break;
            }
            default: {

                NetworkChatFragment thisInstance = (NetworkChatFragment)target;

                // When selection is locked, nothing runs, and pendingTab is not updated either.
                if (!thisInstance.selectionLocked) {
                    String textString = AppUtils
                            .getTextOrDefault(s, "", false);

                    // The first and last space positions are equal when the text holds exactly one
                    // space, and both are -1 when it has none.
                    int charIndex = textString.indexOf(' ');
                    int lastCharIndex = textString.lastIndexOf(' ');

                    // pendingTab is still updated when the watcher is suppressed, so programmatic
                    // edits stay in step.
                    if(!thisInstance.ignoreTextChange) {

                        String[] words = textString.split(" ");

                        // Example: "hi @bo" with the cursor at the end splits into 2 words with
                        // the cursor past the last space, so "bo" is looked up. A last word
                        // without "@" suggests nothing and leaves the panel as it was.
                        if (words.length >= 2 && thisInstance.inputField.getSelectionEnd() > lastCharIndex) {

                            // Editing the last word: suggest nicks for an @-prefixed word
                            String lastWord = words[words.length - 1];

                            if (lastWord.startsWith("@")) {

                                NetworkChatFragment.updateAutoComplete(thisInstance,
                                        lastWord.substring(1));
                            }

                        } else if(textString.trim().length() > 0 && charIndex == -1

                                // A single word, or exactly one space with the cursor past it
                                || charIndex > -1 && lastCharIndex == charIndex
                                && lastCharIndex != textString.length() - 1
                                && thisInstance.inputField.getSelectionEnd() > charIndex

                        ) {

                            if(charIndex > -1
                                    && textString.startsWith("/")
                                    && thisInstance.inputField.getSelectionEnd() > charIndex) {

                                // Argument of a command: suggest nicks
                                String commandString = textString.split(" ")[1];

                                NetworkChatFragment.updateAutoComplete(thisInstance,
                                        commandString.startsWith("@")
                                                ? commandString.substring(1) : commandString);

                            } else if (textString.startsWith("/")) {

                                // Create the command autocomplete adapter on first use.
                                if (thisInstance.commandCompletionAdapter == null) {

                                    thisInstance.commandCompletionAdapter = new AutocompleteAdapter(IrcCommands.SLASH_COMMANDS);

                                    thisInstance.commandCompletionAdapter
                                            .prefix = "/";
                                    thisInstance.commandCompletionAdapter.lowerCase = true;

                                    thisInstance.commandCompletionAdapter.listener =
                                            new ChatAutocompleteListener(thisInstance, 1);
                                }

                                String string =
                                        AppUtils.getTextOrDefault(thisInstance.inputField.getText(),
                                        null, true);

                                // Nothing is shown for blank input or when there is no grid to
                                // show it in.
                                if (!AppUtils.isStringBlank(string)
                                        && thisInstance.autoCompleteGrid != null) {

                                    View chatAreaWrapperView = null;

                                    // This attempts to get a reference to the message list item
                                    // wrapper RecyclerView from the wrapper ViewPager.
                                    if (thisInstance.chatPager != null) {

                                        ChatPagerAdapter messageListPagerAdapter =
                                                (ChatPagerAdapter) thisInstance.chatPager.getAdapter();

                                        if(messageListPagerAdapter != null) {

                                            // The view of the current pager page is taken only
                                            // when its index lies inside the adapter's page list.
                                            int typedPageChannelIndex =
                                                    thisInstance.chatPager.getCurrentItem();

                                            if (messageListPagerAdapter
                                                    .pages.size() > typedPageChannelIndex) {

                                                chatAreaWrapperView
                                                        = messageListPagerAdapter
                                                        .pages.get(
                                                                typedPageChannelIndex
                                                        );
                                            }
                                        }
                                    }

                                    RecyclerView genericMessageListView = null;
                                    int firstVisiblePosition = -1;

                                    // Remember the message list position before the layout changes.
                                    if(chatAreaWrapperView != null) {

                                        RecyclerView messageListWrapper =
                                                chatAreaWrapperView
                                                        .findViewById(
                                                                R.id.chat_area_message_list);

                                        LinearLayoutManager lm = (LinearLayoutManager)
                                                messageListWrapper.getLayoutManager();

                                        genericMessageListView =
                                                (messageListWrapper);

                                        // The first visible message is recorded because resizing
                                        // the autocomplete panel below can shift the list.
                                        firstVisiblePosition = lm.findFirstVisibleItemPosition();
                                    }

                                    thisInstance.commandCompletionAdapter.filter(string.length() > 1
                                            ? string.substring(1) : null);

                                    if (thisInstance.autoCompleteGrid.getAdapter()
                                            != thisInstance.commandCompletionAdapter) {

                                        thisInstance.autoCompleteGrid
                                                .setAdapter(thisInstance.commandCompletionAdapter);
                                    }

                                    if (thisInstance.autoCompleteLayout
                                            .getVisibility() != View.VISIBLE) {

                                        thisInstance.autoCompleteLayout
                                                .setVisibility(View.VISIBLE);
                                    }

                                    int autocompleteOptionCount =
                                            thisInstance.commandCompletionAdapter.getItemCount();

                                    // Height in dp, converted to pixels below
                                    int autocompleteViewPixels =
                                            autocompleteOptionCount == 0 ? 0
                                                    : autocompleteOptionCount > 4 ? 80 : 40;

                                    thisInstance.autoCompleteLayout
                                            .getLayoutParams().height = autocompleteViewPixels == 0 ? 0 :
                                            (int)(autocompleteViewPixels * thisInstance.getResources()
                                                    .getDisplayMetrics().density + 0.5f);

                                    // Restore the message list position.
                                    if(genericMessageListView != null
                                            && firstVisiblePosition > -1) {

                                        genericMessageListView
                                                .scrollToPosition(firstVisiblePosition);
                                    }
                                }

                            } else {

                                // Direct them to the user autocomplete
                                NetworkChatFragment.updateAutoComplete(thisInstance,
                                        textString.startsWith
                                                ("@") ? textString.substring(1) : textString);
                            }
                        } else {

                            // Example: "hi " splits into a single word and its only space is the
                            // last character, so neither branch matches and the panel is hidden.
                            NetworkChatFragment.hideAutoComplete(thisInstance);
                        }
                    }

                    // pendingTab holds the raw input text on every change that is not locked,
                    // including edits made while ignoreTextChange is set.
                    thisInstance.pendingTab = textString;
                }
                break;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // No-op; TextWatcher callback
    }

    @Override
    public void afterTextChanged(Editable s) {
        // No-op; TextWatcher callback
    }
}
