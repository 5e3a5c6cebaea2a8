package co.zalsavik.coreirc.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/**
 * Shows the space the stored messages take: a progress view while the size loads, then the size
 * text and its label.
 */
public class ManageStoragePreference extends Preference {
    public View progressView;
    public TextView sizeText;
    public TextView sizeLabel;

    public ManageStoragePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        sizeLabel = (TextView) holder.findViewById(android.R.id.title);
        sizeText = (TextView) holder.findViewById(android.R.id.summary);
        progressView = holder.findViewById(android.R.id.widget_frame);
    }
}
