/*
 * Holds the views of one chat message row: its timestamp and text, plus a URL preview block with
 * icon, site name, title, description and image. Each view is looked up once by resource id when
 * the holder is built, so binding only sets content on these fields instead of searching the row
 * each time.
 */
package app.ui.lists;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.zalsavik.coreirc.R;

import androidx.recyclerview.widget.RecyclerView;

public final class MessageViewHolder extends RecyclerView.ViewHolder {
    public final TextView timestamp;
    public final TextView text;
    public final View previewContainer;
    public final ImageView previewIcon;
    public final View siteNameContainer;
    public final TextView siteName;
    public final TextView previewTitle;
    public final TextView previewDescription;
    public final ImageView previewImage;

    public MessageViewHolder(View v) {
        super(v);
        this.timestamp = v.findViewById(R.id.message_timestamp);
        this.text = v.findViewById(R.id.message_text);
        this.previewContainer = v.findViewById(R.id.url_preview_container);
        this.previewIcon = v.findViewById(R.id.url_preview_icon);
        this.siteNameContainer = v.findViewById(R.id.url_preview_site_name_container);
        this.siteName = v.findViewById(R.id.url_preview_site_name);
        this.previewTitle = v.findViewById(R.id.url_preview_title);
        this.previewDescription = v.findViewById(R.id.url_preview_description);
        this.previewImage = v.findViewById(R.id.url_preview_image);
    }
}
