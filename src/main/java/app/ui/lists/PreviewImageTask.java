package app.ui.lists;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Loads the icon or image of a link preview into its row. The view is tagged with the URL, so a
 * recycled row that shows another preview by now is left alone.
 */
public final class PreviewImageTask extends AsyncTask<Void, Void, Bitmap> {
    public static final HashMap<String, Bitmap> images = new HashMap<>();
    public static final OkHttpClient client = new OkHttpClient();

    public final ImageView view;
    public final String url;

    public PreviewImageTask(ImageView view, String url) {
        this.view = view;
        this.url = url;
    }

    /**
     * Shows the image at once when it is loaded already, else starts loading it.
     */
    public static void show(ImageView view, String url) {
        // The tag is set first; onPostExecute draws only while the tag still names this URL.
        view.setTag(url);
        if (images.containsKey(url)) {
            view.setImageBitmap(images.get(url));
            // A cached null, from a failed load, hides the view and is not fetched again.
            view.setVisibility(images.get(url) != null ? View.VISIBLE : View.GONE);
            return;
        }
        view.setImageDrawable(null);
        view.setVisibility(View.GONE);
        new PreviewImageTask(view, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public final Bitmap doInBackground(Void... params) {
        try (Response response = client.newCall(new Request.Builder().url(this.url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            try (InputStream in = response.body().byteStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            // Any failure yields null, which is cached like a result.
            return null;
        }
    }

    @Override
    public final void onPostExecute(Bitmap bitmap) {
        // Stored even when null, so a failing URL is not requested again.
        images.put(this.url, bitmap);
        // A row recycled to another URL by now is left alone.
        if (this.url.equals(this.view.getTag()) && bitmap != null) {
            this.view.setImageBitmap(bitmap);
            this.view.setVisibility(View.VISIBLE);
        }
    }
}
