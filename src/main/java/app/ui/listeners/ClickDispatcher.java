/*
 * Routes view clicks to one of many actions chosen by an integer kind code. target is the object
 * acted on, and data is the item, context or view that the action needs; both are cast according
 * to kind. The actions open editor activities, toggle list selection in adapters, set date filters
 * for logs, complete chat input, confirm channel joins and open the system notification settings.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.ActionMenuItem;
import androidx.appcompat.widget.ToolbarWidgetWrapper;

import com.google.android.material.snackbar.Snackbar;

import co.zalsavik.coreirc.MainActivity;
import co.zalsavik.coreirc.PermissionsRequiredActivity;
import co.zalsavik.coreirc.R;
import co.zalsavik.coreirc.editors.IdentityEditorActivity;
import co.zalsavik.coreirc.editors.NetworkEditorActivity;
import co.zalsavik.coreirc.editors.RuleSetEditorActivity;

import app.irc.Message;
import app.irc.MessageStore;
import app.irc.Network;
import app.irc.RuleSetData;
import app.irc.ServerConfig;
import app.irc.Identity;
import app.irc.Channel;
import app.ui.ChannelListFragment;
import app.ui.IdentitiesFragment;
import app.ui.NetworkChatFragment;
import app.ui.ChatAutocompleteListener;
import app.ui.DateFieldTouchListener;
import app.ui.RuleSetsFragment;
import app.ui.JoinChannelListener;
import app.ui.LogsFragment;
import app.ui.NetworksFragment;
import app.ui.PickerHolder;
import app.ui.lists.AutocompleteAdapter;
import app.ui.lists.AutocompleteListener;
import app.ui.lists.ChannelListAdapter;
import app.ui.lists.ChannelListCallback;
import app.ui.lists.MessageAdapter;
import app.ui.lists.RuleSetAdapter;
import app.ui.lists.SelectableListAdapter;

import i2.AppUtils;
import irc.IrcQueryCommand;
import app.messages.IrcMessages;

import java.util.Date;

/**
 * Handle click events for any class that needs a simple click listener.
 */
public final class ClickDispatcher implements View.OnClickListener {

    public final Object target;
    public final Object data;
    /**
     * The kind decides how target and data are cast; a target or data of the wrong class fails
     * with ClassCastException only when the click happens.
     */
    public final int kind;

    public ClickDispatcher(ToolbarWidgetWrapper wrapper) {
        kind = 1;
        target = wrapper;
        // data is a home-id menu item built from the wrapper's context and title.
        data = new ActionMenuItem(wrapper.getContext(), 0, android.R.id.home, 0, 0, wrapper.getTitle());
    }

    public ClickDispatcher(Object target, int kind, Object data) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {

        final Object data = this.data;
        final Object target = this.target;

        // Any kind without its own case, including unknown values, falls to the default branch,
        // which assumes a RuleSetsFragment target.
        switch (kind) {
            case 12: {

                ChannelListFragment thisInstance = (ChannelListFragment)target;

                // The list button is hidden before the query command goes out for this fragment's
                // network, with data used as the Context.
                thisInstance.listButton.setVisibility(View.GONE);
                IrcMessages.sendCommand(new IrcQueryCommand(), thisInstance.networkId, (Context)data);
                break;

            } case 0: {

                ((ActionMode) data).finish();
                break;

            } case 15: {

                NetworksFragment thisInstance = (NetworksFragment)target;

                Context context = (Context)data;

                // A null context starts no editor; the click is simply dropped.
                if(context != null) {

                    thisInstance.startActivity(new Intent(context, NetworkEditorActivity.class));
                }
                break;

            } case 13: {

                IdentitiesFragment thisInstance = (IdentitiesFragment)target;

                Context context = (Context)data;

                if (context != null) {

                    thisInstance.startActivity(new Intent(context, IdentityEditorActivity.class));
                }
                break;

            } default: {

                RuleSetsFragment thisInstance = (RuleSetsFragment)target;

                Context context = (Context)data;

                // Unlike kinds 13 and 15, this branch passes the context on without checking it
                // for null, with 0L as the id.
                thisInstance.openRuleSetEditor(0L, context);
                break;

            } case 14: {
                DateFieldTouchListener listener = ((PickerHolder)target).listener;

                int fieldIndex = listener.fieldIndex;
                LogsFragment fragment = listener.fragment;

                // Index 1 sets the from-date and index 2 the to-date; any other index does
                // nothing. A null date clears the stored value but leaves the field's text as it
                // was.
                if (fieldIndex == 1) {

                    Date val = (Date)data;

                    fragment.fromDate = val;
                    if (val != null) {

                        fragment.timestampFrom.setText(
                                AppUtils.dateTimeFormat.format(val));
                    }
                } else if (fieldIndex == 2) {

                    Date val = (Date)data;

                    fragment.toDate = val;
                    if (val != null) {

                        fragment.timestampTo.setText(
                                AppUtils.dateTimeFormat.format(val));
                    }
                }
                break;
            } case 8: {

                SelectableListAdapter adapter = (SelectableListAdapter)target;

                // In selection mode a click toggles the network's selection; otherwise it opens
                // the network editor for that id, or does nothing when the adapter has no context.
                if(adapter.selectionMode) {

                    SelectableListAdapter.toggleNetworkSelection(adapter, ((Network) data).id);

                } else if (adapter.context != null) {

                    Intent intent = new Intent(adapter.context, NetworkEditorActivity.class);
                    intent.putExtra("networkId", ((Network)data).id);

                    adapter.context.startActivity(intent);
                }
                break;

            } case 6: {

                SelectableListAdapter adapter = (SelectableListAdapter)target;

                if(adapter.selectionMode) {

                    SelectableListAdapter.toggleIdentitySelection(adapter, ((Identity) data).id);

                } else if (adapter.context != null) {

                    Intent intent = new Intent(adapter.context, IdentityEditorActivity.class);
                    intent.putExtra("identityId", ((Identity)data).id);

                    adapter.context.startActivity(intent);
                }
                break;

            } case 9: {

                RuleSetAdapter adapter = (RuleSetAdapter)target;

                if(adapter.selectionMode) {

                    RuleSetAdapter.toggleSelection(adapter, ((RuleSetData) data).id);

                } else if (adapter.context != null) {

                    Intent intent = new Intent(adapter.context, RuleSetEditorActivity.class);
                    // The rule set editor gets both the adapter's network id and the rule set id,
                    // whereas the network and identity editors get a single id.
                    intent.putExtra("networkId", adapter.networkId);

                    intent.putExtra("ruleSetId", ((RuleSetData)data).id);

                    adapter.context.startActivity(intent);
                }
                break;

            } case 1: {

                // AppCompat forwards the navigation item to the window callback itself.
                break;

            } case 10: {

                NetworkEditorActivity.showServerEditor(
                        (NetworkEditorActivity)target, (ServerConfig)data);
                break;

            } case 11: {

                NetworkEditorActivity.showChannelEditor(
                        (NetworkEditorActivity)target, (Channel)data);
                break;

            } case 4: {

                ChannelListAdapter adapter = (ChannelListAdapter)target;

                if(adapter.selectionMode) {

                    // Channels are toggled by name, not by a numeric id.
                    ChannelListAdapter.toggleSelection(adapter, ((Channel) data).name);

                } else {

                    ChannelListCallback callback = adapter.callback;

                    if (callback != null) {

                        long networkId = adapter.networkId;
                        String channelName = ((Channel)data).name;
                        ChannelListFragment fragment = (ChannelListFragment)callback;
                        Context context = fragment.getContext();
                        MainActivity activity = (MainActivity)context;

                        // A channel that already has a message adapter on this network only shows
                        // a snackbar; otherwise the user is asked to confirm, and the yes button
                        // hands the join to JoinChannelListener.
                        if(activity != null && activity.hasMessageAdapter(networkId, channelName)) {

                            Snackbar.make(fragment.getView(),
                                    fragment.getString(R.string.already_in, channelName), Snackbar.LENGTH_SHORT).show();

                        } else {

                            // Ask before joining the channel
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(fragment.getString(R.string.confirm_join_title, channelName));
                            builder.setMessage(fragment.getString(R.string.confirm_want_to_join, channelName));
                            builder.setPositiveButton(R.string.yes,
                                    new JoinChannelListener(channelName, networkId, context, activity));
                            builder.setNegativeButton(R.string.no, null);
                            builder.show();
                        }
                    }
                }
                break;

            } case 5: {

                // Outside selection mode a message click does nothing.
                if(((MessageAdapter)target).selectionMode) {

                    MessageAdapter.toggleSelection((MessageAdapter) target, (Message) data);
                }
                break;

            } case 3: {

                AutocompleteListener listener;

                if((listener = ((AutocompleteAdapter) target).listener) != null) {

                    String item = (String)data;
                    ChatAutocompleteListener holder = (ChatAutocompleteListener)listener;
                    NetworkChatFragment fragment = holder.chatFragment;

                    // Mode 0 swaps the last typed word for the chosen item; every other mode
                    // replaces the whole input with a lowercase slash command.
                    switch (holder.mode) {
                        case 0: {

                            String[] words = AppUtils.getTextOrDefault(
                                    fragment.inputField.getText(), null, true).split(" ");

                            // The flag stays set during the edit, so the chat text watcher does
                            // not react to this programmatic setText and reopen autocomplete.
                            fragment.ignoreTextChange = true;

                            String text;

                            // Example: "hi there bo" splits into 3 words, and the loop rebuilds
                            // "hi there", giving "hi there nick " for item "nick".
                            if (words.length > 2) {

                                // Replace the last word with the chosen item
                                StringBuilder builder = new StringBuilder();
                                String separator = "";

                                for (int i = 0; i < words.length - 1; i++) {
                                    builder.append(separator);
                                    builder.append(words[i]);
                                    separator = " ";
                                }

                                text = builder.append(separator).append(item)
                                        .append(separator).toString();
                            } else {

                                // Example: "hi bo" (2 words) becomes "hi nick ", and "bo" or an
                                // empty input (1 word) becomes "nick ".
                                text = String.format("%s ", item);

                                if (words.length != 1) {
                                    text = String.format("%s %s", words[0], text);
                                }
                            }

                            fragment.inputField.setText(text);
                            // The cursor goes to the end, after the trailing space, ready for the
                            // next word.
                            fragment.inputField.setSelection(text.length());
                            fragment.ignoreTextChange = false;
                            NetworkChatFragment.hideAutoComplete(fragment);
                            break;
                        }
                        default: {

                            // Example: item "JOIN" yields "/join ".
                            String text = String.format("/%s ", item.toLowerCase());

                            fragment.ignoreTextChange = true;
                            fragment.inputField.setText(text);
                            fragment.inputField.setSelection(text.length());
                            fragment.ignoreTextChange = false;
                            NetworkChatFragment.hideAutoComplete(fragment);
                            break;
                        }
                    }
                }
                break;

            } case 7: {

                SelectableListAdapter adapter = (SelectableListAdapter)target;

                if(adapter.selectionMode) {

                    // Stores are toggled by key; outside selection mode the click does nothing.
                    SelectableListAdapter.toggleStoreSelection(adapter, ((MessageStore) data).getKey());
                }
                break;

            } case 2: {

                PermissionsRequiredActivity thisInstance = (PermissionsRequiredActivity)target;

                ProgressBar progressBar = thisInstance
                        .findViewById(R.id.progress_notification_permission_check);

                View button = (View)data;

                // Swap the pressed button for the progress spinner
                button.setVisibility(View.GONE);
                // The progress bar takes the place of the pressed button while the user is away in
                // settings.
                progressBar.setVisibility(View.VISIBLE);

                // Sends the user to the settings view so they can grant notifications
                Intent intent = new Intent();
                // NEW_TASK is added so the settings screen opens as its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Android O and later use the public notification-settings action with the package
                // extra; Lollipop to N use the same action string with package and uid extras;
                // older releases fall back to the app-details screen for this package.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, thisInstance.getPackageName());

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("app_package", thisInstance.getPackageName());
                    intent.putExtra("app_uid", thisInstance.getApplicationInfo().uid);

                } else {

                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + thisInstance.getPackageName()));
                }

                thisInstance.startActivity(intent);

                break;
            }
        }
    }
}
