/*
 * Holds one chat tab's messages and binds each to a row, reading the display preferences at bind
 * time. addMessage drops join, part, quit and away lines when those are hidden. Binding sets a
 * timestamp, a colour span on the sender's nick and the font. It also shows a link preview, found
 * in a cache shared by all chats or fetched once per URL. Taps and long presses hand the row's
 * message to listeners, and toggleSelection keeps selectedMessages and reports changes to the
 * SelectionListener.
 */
package app.ui.lists;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.irc.DisplayFormats;
import app.irc.Message;
import app.irc.UrlPreview;
import app.irc.handler.SelectionListener;
import app.ui.listeners.ClickDispatcher;

import co.zalsavik.coreirc.R;

import i2.AppUtils;
import i2.IrcColors;

import members.ChannelMember;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Message rows of one chat tab. Rows follow the display preferences (timestamps, coloured
 * nicknames, monospaced font, link previews); a long press starts line selection for copying.
 */
public final class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SelectableList {
    /**
     * Commands hidden by HideJoinPartQuit, lower case.
     */
    public static final List<String> joinPartQuitCommands = Arrays.asList("join", "part", "quit");

    /**
     * Link previews by URL, shared by every chat; pending holds the URLs being fetched.
     */
    public static final HashMap<String, UrlPreview> cache = new HashMap<>();
    /**
     * Keyed by URL, so rows with the same link start only one fetch between them; bindPreview adds
     * the entries.
     */
    public static final HashMap<String, LinkPreviewTask> pending = new HashMap<>();

    public final Context context;
    public final SharedPreferences preferences;
    public final ArrayList<Message> messages = new ArrayList<>();
    /**
     * contains and remove here go by Message.equals, as ArrayList does.
     */
    public final ArrayList<Message> selectedMessages = new ArrayList<>();
    /**
     * Cleared by toggleSelection when the last line is deselected.
     */
    public boolean selectionMode;
    public SelectionListener selectionListener;
    /**
     * Set by BottomScrollListener: new messages scroll the list only while it shows the last row.
     */
    public boolean followLatest = true;

    public MessageAdapter(Context context, SelectionListener selectionListener) {
        this.context = context;
        this.selectionListener = selectionListener;
        // Preferences are read on every add and bind, not cached, so a changed setting applies to
        // rows bound afterwards.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Appends a live message, unless the hide preferences drop it.
     */
    public final void addMessage(Message message) {
        if (message == null) {
            return;
        }
        // Lower-casing lets "JOIN" and "join" both match. A null command compares as empty and
        // matches no hidden command.
        String command = message.command == null ? "" : message.command.toLowerCase();
        if (this.preferences.getBoolean("co.zalsavik.coreirc.preference.HideJoinPartQuit", false)
                && joinPartQuitCommands.contains(command)) {
            return;
        }
        if (this.preferences.getBoolean("co.zalsavik.coreirc.preference.HideAway", false)
                && "away".equals(command)) {
            return;
        }
        // Only the new last position is notified, so existing rows are not rebound.
        this.messages.add(message);
        notifyItemInserted(this.messages.size() - 1);
    }

    @Override
    public final int getItemCount() {
        return this.messages.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_message, parent, false);
        return new MessageViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageViewHolder vh = (MessageViewHolder) holder;
        Message message = this.messages.get(position);
        SharedPreferences prefs = this.preferences;

        // Timestamp: the time of day for today's lines, the short date otherwise
        if (prefs.getBoolean("co.zalsavik.coreirc.preference.EnableTimestamps", true) && message.parsedTime != null) {
            long time = message.parsedTime.getTime();
            // A line from today shows its time in the device's 12- or 24-hour format; a line from
            // an earlier day shows the short date instead.
            vh.timestamp.setText(AppUtils.isSameDay(time)
                    ? DateFormat.getTimeFormat(this.context).format(message.parsedTime)
                    : AppUtils.shortDateFormat.format(message.parsedTime));
            vh.timestamp.setVisibility(View.VISIBLE);
        } else {
            vh.timestamp.setVisibility(View.GONE);
        }

        // Formatting codes are stripped before the span is set, so span offsets index the visible
        // text.
        String text = DisplayFormats.stripFormatting(message.formatDisplay());
        SpannableString line = new SpannableString(text == null ? "" : text);
        String nick = ChannelMember.extractNick(message.sender);
        if (prefs.getBoolean("co.zalsavik.coreirc.preference.ColouredNicknames", true)
                && !AppUtils.isStringBlank(nick) && text != null) {
            // Only the first occurrence of the nick is coloured. If the nick is absent from the
            // line, nothing is coloured.
            int start = text.indexOf(nick);
            if (start > -1) {
                line.setSpan(new ForegroundColorSpan(nickColour(nick)), start, start + nick.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        vh.text.setText(line);
        // The same typeface goes on the text and the timestamp, so both columns match.
        Typeface typeface = prefs.getBoolean("co.zalsavik.coreirc.preference.MonospacedFont", false)
                ? Typeface.MONOSPACE : Typeface.DEFAULT;
        vh.text.setTypeface(typeface);
        vh.timestamp.setTypeface(typeface);

        bindPreview(vh, message);

        View view = vh.itemView;
        // The highlight comes from the view's selected state, set on every bind because a recycled
        // view keeps its old state.
        view.setSelected(this.selectedMessages.contains(message));
        view.setOnClickListener(new ClickDispatcher(this, 5, message));
        view.setOnLongClickListener(new ToggleLongClickListener(this, message, 0));
    }

    /**
     * Shows the link preview of the first URL in the body, and starts fetching it when it is
     * neither cached nor being fetched.
     */
    public final void bindPreview(MessageViewHolder vh, Message message) {
        // Hidden first, so a recycled row never shows an earlier message's preview when this one
        // has none.
        vh.previewContainer.setVisibility(View.GONE);
        if (!this.preferences.getBoolean("co.zalsavik.coreirc.preference.DisplayUrlPreviews", true)
                || message.body == null) {
            return;
        }
        // The first WEB_URL match is stored on the message, so later binds skip the search.
        if (message.url == null) {
            Matcher matcher = Patterns.WEB_URL.matcher(message.body);
            if (!matcher.find()) {
                return;
            }
            message.url = matcher.group();
        }
        UrlPreview preview = message.urlPreview;
        // A preview cached for another message with the same URL is copied onto this one.
        if (preview == null && cache.containsKey(message.url)) {
            preview = cache.get(message.url);
            message.urlPreview = preview;
        }
        // With no preview yet, the row stays without one. A task starts only if none is pending
        // for the URL.
        if (preview == null) {
            if (!pending.containsKey(message.url)) {
                LinkPreviewTask task = new LinkPreviewTask(message.url, message, this, this.context);
                pending.put(message.url, task);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            return;
        }
        boolean images = this.preferences.getBoolean("co.zalsavik.coreirc.preference.DisplayUrlPreviewImages", true);
        boolean hasText = !AppUtils.isStringBlank(preview.title) || !AppUtils.isStringBlank(preview.description);
        // A preview with neither title nor description is shown only when images are enabled and
        // it has an image URL.
        if (!hasText && !(images && !AppUtils.isStringBlank(preview.imageUrl))) {
            return;
        }
        vh.previewContainer.setVisibility(View.VISIBLE);
        vh.siteNameContainer.setVisibility(AppUtils.isStringBlank(preview.siteName) ? View.GONE : View.VISIBLE);
        vh.siteName.setText(preview.siteName);
        vh.previewTitle.setText(preview.title);
        vh.previewTitle.setVisibility(AppUtils.isStringBlank(preview.title) ? View.GONE : View.VISIBLE);
        vh.previewDescription.setText(preview.description);
        vh.previewDescription.setVisibility(AppUtils.isStringBlank(preview.description) ? View.GONE : View.VISIBLE);
        // Both image views lose their tag and are hidden before any image is requested, so a
        // recycled row drops stale images.
        vh.previewIcon.setTag(null);
        vh.previewIcon.setVisibility(View.GONE);
        vh.previewImage.setTag(null);
        vh.previewImage.setVisibility(View.GONE);
        if (images) {
            String iconUrl = preview.getAbsoluteIconUrl();
            if (!AppUtils.isStringBlank(iconUrl)) {
                PreviewImageTask.show(vh.previewIcon, iconUrl);
            }
            if (!AppUtils.isStringBlank(preview.imageUrl)) {
                PreviewImageTask.show(vh.previewImage, preview.imageUrl);
            }
        }
        // The card's tap handler gets the preview's own url field.
        vh.previewContainer.setOnClickListener(new PreviewClickListener(this, preview.url));
    }

    /**
     * A fixed colour per nickname, picked from the mIRC colours 2-13 (white, black and the greys
     * are left out so every colour reads on both themes).
     */
    public static int nickColour(String nick) {
        // Lower-casing gives "Nick" and "nick" the same colour. floorMod keeps the index in 0-11
        // even for a negative hash; a hash of -1 gives 11, so colour 13.
        int hash = nick.toLowerCase().hashCode();
        return IrcColors.getIrcColor(2 + Math.floorMod(hash, 12));
    }

    /**
     * Adds or removes the line, notifies onSelectionChanged, and ends selection with onSelectionEnded once
     * nothing is selected.
     */
    public static void toggleSelection(MessageAdapter messageAdapter, Message message) {
        ArrayList<Message> selected = messageAdapter.selectedMessages;
        // Toggling the same message twice leaves the selection as it was.
        if (selected.contains(message)) {
            selected.remove(message);
        } else {
            selected.add(message);
        }
        SelectionListener listener = messageAdapter.selectionListener;
        if (listener != null) {
            listener.onSelectionChanged();
        }
        // The change callback always comes first. An empty selection then also leaves selection
        // mode and sends onSelectionEnded.
        if (selected.size() == 0) {
            messageAdapter.selectionMode = false;
            if (listener != null) {
                listener.onSelectionEnded();
            }
        }
        // All rows are rebound, so each picks up its current selected state.
        messageAdapter.notifyDataSetChanged();
    }
}
