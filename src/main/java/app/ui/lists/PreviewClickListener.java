package app.ui.lists;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens a link of a chat line (its preview) in the browser; ignored while lines are selected.
 */
public final class PreviewClickListener implements View.OnClickListener {
    public final MessageAdapter target;
    public final String value;

    public PreviewClickListener(MessageAdapter target, String value) {
        this.target = target;
        this.value = value;
    }

    @Override
    public final void onClick(View v) {
        // While lines are selected, a tap selects instead of opening the link.
        if (this.target.selectionMode || this.value == null) {
            return;
        }
        String url = this.value.contains("://") ? this.value : String.format("http://%s", this.value);
        try {
            this.target.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // No browser
        }
    }
}
