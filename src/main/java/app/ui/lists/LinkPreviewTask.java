/*
 * Builds a link preview for one URL on AsyncTask's worker thread and attaches it to a chat message
 * on the UI thread. doInBackground tries three sources in turn. First comes the static in-memory
 * map MessageAdapter.cache. Next is the url_preview_cache table, reached through MainActivity's
 * database helper. Last is the network: a HEAD request picks the handling by media type, and HTML
 * pages are parsed with Jsoup for icon, title, site name, description and image. A freshly fetched
 * preview is stored in both the map and the database. onPostExecute clears the URL from
 * MessageAdapter.pending, sets the message's urlPreview and refreshes the adapter.
 */
package app.ui.lists;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;

import app.irc.Message;
import app.irc.UrlPreview;
import app.storage.IrcDatabaseHelper;

import co.zalsavik.coreirc.MainActivity;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import i2.AppUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class LinkPreviewTask extends AsyncTask<String, Void, UrlPreview> {
    public final Message message;
    public final MessageAdapter adapter;
    public final String url;
    /**
     * Used only when it is a MainActivity, to reach its dbHelper for the database lookup and save;
     * any other context, or null, skips both database steps.
     */
    public final Context context;

    public LinkPreviewTask(String url, Message message, MessageAdapter adapter, Context context) {
        this.url = url;
        this.message = message;
        this.adapter = adapter;
        this.context = context;
    }

    /**
     * Adds the preview to the shared in-memory map, then drops one key once the size passes 100.
     * The 101st distinct URL removes whichever key the map's iterator yields first, leaving 100.
     * Re-putting a URL already present does not grow the map, so nothing is removed then.
     */
    public static void cachePreview(String url, UrlPreview preview) {
        MessageAdapter.cache.put(url, preview);
        Set<String> keys = MessageAdapter.cache.keySet();
        Iterator<String> iter = keys.iterator();
        if (keys.size() > 100) {
            if (iter.hasNext()) {
                MessageAdapter.cache.remove(iter.next());
            }
        }
    }

    /**
     * Runs on the worker thread and ignores params, reading the URL from the field instead. It
     * returns null for a blank URL, an unsupported scheme, an unsupported media type or any
     * failure before a preview is built.
     */
    @Override
    public final UrlPreview doInBackground(final String... params) {
        UrlPreview result = null;
        if (!AppUtils.isStringBlank(this.url)) {
            String url = this.url;
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                if (url.contains("://")) {
                    return result;
                }
                url = String.format("http://%s", url);
            }

            // The normalised URL keys the in-memory map, while the database query and the
            // preview's url field use the URL as given.
            String cacheKey = url;
            // A hit in the in-memory map ends the work here, so neither the database nor the
            // network is touched.
            if (MessageAdapter.cache.containsKey(url)) {
                result = MessageAdapter.cache.get(url);
            } else {
                // First, try the cache
                if (context instanceof MainActivity) {
                    final MainActivity activity = (MainActivity)context;
                    // Any failure opening or reading the database is swallowed, and the lookup
                    // falls through to the network fetch.
                    try {
                        final SQLiteDatabase db = activity.dbHelper.getReadableDatabase();
                        Cursor cursor = null;
                        UrlPreview preview = null;
                        try {
                            final String sql = "SELECT id, url, icon_url, site_name, title, description, image_url, created_at " +
                                    "FROM url_preview_cache WHERE url = ?";
                            cursor = db.rawQuery(sql, new String[] { this.url });
                            if (cursor.moveToNext()) {
                                preview = IrcDatabaseHelper.readUrlPreview(cursor);
                            }
                        } finally {
                            // Runs even when readUrlPreview throws, so the cursor is closed on
                            // every path.
                            AppUtils.closeCursor(cursor);
                        }
                        if (preview != null) {
                            // A database hit is copied into the in-memory map and returned at
                            // once, so it is not written back to the database.
                            cachePreview(url, preview);
                            return preview;
                        }
                    } catch (Exception ex) {
                        // Do nothing
                    }
                }

                UrlPreview preview = null;
                try {
                    OkHttpClient client = new OkHttpClient();
                    Request.Builder headBuilder = new Request.Builder();
                    headBuilder.url(url);
                    // A HEAD request learns the media type without downloading the body; only text
                    // types go on to a full GET.
                    headBuilder.method("HEAD", null);
                    Request headRequest = headBuilder.build();
                    Response headResponse = client.newCall(headRequest).execute();
                    ResponseBody headBody = headResponse.body();
                    // The body's parsed media type, else the Content-Type header parsed here
                    MediaType mediaType = null;
                    if (headBody.contentType() != null) {
                        mediaType = headBody.contentType();
                    } else if (headResponse.header("Content-Type") != null) {
                        try {
                            mediaType = MediaType.parse(headResponse.header("Content-Type"));
                        } catch (IllegalArgumentException ex) {
                            // Do nothing
                        }
                    }
                    String type = null;
                    String subtype = null;
                    // The media type splits into type and subtype, so "text/html; charset=utf-8"
                    // gives "text" and "html". With no parseable type both stay null, and no
                    // branch below builds a preview.
                    if (mediaType != null) {
                        type = mediaType.type();
                        subtype = mediaType.subtype();
                        headResponse.close();
                    }
                    // An image URL needs no download: the preview is just the URL shown as its own
                    // image.
                    if ("image".equalsIgnoreCase(type)) {
                        preview = new UrlPreview();
                        preview.url = this.url;
                        preview.imageUrl = this.url;
                    } else if ("text".equalsIgnoreCase(type)) {
                        // Text types are fetched in full. Types other than image and text, such as
                        // application/json, fall past both branches and leave the preview null.
                        Request.Builder getBuilder = new Request.Builder();
                        getBuilder.url(url);
                        Request getRequest = getBuilder.build();
                        Response getResponse = client.newCall(getRequest).execute();
                        // The whole body is read into a string before the status check; a
                        // non-success status or a blank body leaves the preview null.
                        String body = getResponse.body().string();
                        if (getResponse.isSuccessful() && !AppUtils.isStringBlank(body)) {
                            if ("plain".equalsIgnoreCase(subtype)) {
                                preview = new UrlPreview();
                                try {
                                    // Plain text becomes the description, cut to its first 1024
                                    // characters, so a 5000-character body keeps characters 0 to
                                    // 1023.
                                    String description = body.substring(0,
                                            Math.min(body.length(), 1024));
                                    preview.url = this.url;
                                    preview.description = description;
                                } catch (Exception ex) {
                                    // Do nothing
                                }
                            } else if ("html".equalsIgnoreCase(subtype)) {
                                // The preview exists before parsing starts. If a later step
                                // throws, the catch below keeps whatever fields were already set,
                                // and that partial preview is still returned and cached.
                                preview = new UrlPreview();
                                try {
                                    preview.url = this.url;

                                    Uri uri = Uri.parse(this.url);
                                    String baseUrl = String.format(
                                            "%s://%s", uri.getScheme(), uri.getHost());
                                    Element document = Jsoup.parse(body);

                                    // Attempt to find a favicon URL
                                    boolean iconElementFound = false;
                                    String iconUrl = null;
                                    // Sized icon links are tried in this order of preference, and
                                    // the first with a non-blank href wins. A matching link with a
                                    // blank href is skipped and the search goes on.
                                    List<String> sizes = Arrays.asList("64x64", "96x96", "32x32", "16x16");
                                    for (String size : sizes) {
                                        Element element = document.selectFirst(
                                                String.format("link[rel=icon][sizes=%s]", size));
                                        if (element != null) {
                                            iconUrl = element.attr("href");
                                            if (!AppUtils.isStringBlank(iconUrl)) {
                                                if (iconUrl.startsWith("//")) {
                                                    iconUrl = String.format("http:%s", iconUrl);
                                                    iconElementFound = true;
                                                    break;
                                                } else if (iconUrl.startsWith("/")) {
                                                    iconUrl = String.format("%s%s", baseUrl, iconUrl);
                                                    iconElementFound = true;
                                                    break;
                                                } else {
                                                    iconElementFound = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // Try the Apple touch icon element
                                    if (!iconElementFound) {
                                        // Uses the same href handling as the sized icons, and is
                                        // looked at only when no sized icon link gave a non-blank
                                        // href.
                                        String selector = String.format("link[rel=apple-touch-icon]");
                                        Element element = document.selectFirst(selector);
                                        if (element != null) {
                                            iconUrl = element.attr("href");
                                            if (!AppUtils.isStringBlank(iconUrl)) {
                                                if (iconUrl.startsWith("//")) {
                                                    iconUrl = String.format("http:%s", iconUrl);
                                                    iconElementFound = true;
                                                } else if (iconUrl.startsWith("/")) {
                                                    iconUrl = String.format("%s%s", baseUrl, iconUrl);
                                                    iconElementFound = true;
                                                } else {
                                                    iconElementFound = true;
                                                }
                                            }
                                        }
                                    }

                                    if (!iconElementFound) {
                                        // The precomposed variant is the last icon source, tried
                                        // only when both earlier searches accepted nothing.
                                        String selector = String.format("link[rel=apple-touch-icon-precomposed]");
                                        Element element = document.selectFirst(selector);
                                        if (element != null) {
                                            iconUrl = element.attr("href");
                                            if (!AppUtils.isStringBlank(iconUrl)) {
                                                if (iconUrl.startsWith("//")) {
                                                    iconUrl = String.format("http:%s", iconUrl);
                                                    iconElementFound = true;
                                                } else if (iconUrl.startsWith("/")) {
                                                    iconUrl = String.format("%s%s", baseUrl, iconUrl);
                                                    iconElementFound = true;
                                                } else {
                                                    iconElementFound = true;
                                                }
                                            }
                                        }
                                    }

                                    // iconUrl may still hold a blank href from a skipped element,
                                    // so it is copied only when an element was accepted.
                                    if (iconElementFound) {
                                        preview.iconUrl = iconUrl;
                                    }

                                    // Specific information for individual websites
                                    if (baseUrl.endsWith("wikipedia.org")) {
                                        // Any host ending in wikipedia.org, such as
                                        // en.wikipedia.org, gets its title from the page title.
                                        // Its description comes from the first class-less article
                                        // paragraph holding no coordinates element, cut to 1024
                                        // characters.
                                        Element titleElement = document.selectFirst("title");
                                        Element descriptionElement = document.selectFirst("div#mw-content-text p:not(:has(#coordinates)):not([class])");

                                        if (titleElement != null) {
                                            String titleText = titleElement.text();
                                            if (!AppUtils.isStringBlank(titleText)) {
                                                // "Java - Wikipedia" splits into title "Java" and
                                                // site name "Wikipedia"; a title without " - "
                                                // yields only the title.
                                                String[] titleParts = titleText.split(" - ");
                                                if (titleParts.length > 0) {
                                                    preview.title = titleParts[0];
                                                }
                                                if (titleParts.length > 1) {
                                                    preview.siteName = titleParts[1];
                                                }
                                            }
                                        }

                                        if (descriptionElement != null) {
                                            String text = descriptionElement.text();
                                            preview.description =
                                                    text.substring(0,
                                                            Math.min(text.length(), 1024));
                                        }
                                    }

                                    // Site name, title, description, and image URL
                                    // Collects every meta element in the document. When the same
                                    // og property appears more than once, the last tag wins.
                                    Elements collection = document.select("meta");
                                    // This loop runs after the Wikipedia step, so any og tag found
                                    // here overrides the values set there. Only the property
                                    // attribute is read, so a tag giving og:title through name is
                                    // not matched.
                                    for (Element metaNode : collection) {
                                        String metaProperty = metaNode.attr("property");
                                        String metaContent = metaNode.attr("content");

                                        if ("og:site_name".equalsIgnoreCase(metaProperty)) {
                                            preview.siteName = metaContent;
                                        }

                                        if ("og:title".equalsIgnoreCase(metaProperty)) {
                                            // Only the title is trimmed; site name, description
                                            // and image URL are stored exactly as written.
                                            preview.title = metaContent.trim();
                                        }

                                        if ("og:description".equalsIgnoreCase(metaProperty)) {
                                            preview.description = metaContent;
                                        }

                                        if ("og:image".equalsIgnoreCase(metaProperty)) {
                                            preview.imageUrl = metaContent;
                                        }
                                    }
                                    // Fallbacks apply only to fields still blank after the steps
                                    // above. Site name becomes the host, title the trimmed title
                                    // element text, and description the content of meta
                                    // name=description.
                                    if (AppUtils.isStringBlank(preview.siteName)) {
                                        preview.siteName = uri.getHost();
                                    }
                                    if (AppUtils.isStringBlank(preview.title)) {
                                        Element e = document.selectFirst("title");
                                        if (e != null) {
                                            String title = e.text().trim();
                                            if (!AppUtils.isStringBlank(title)) {
                                                preview.title = title;
                                            }
                                        }
                                    }
                                    if (AppUtils.isStringBlank(preview.description)) {
                                        Element e = document.selectFirst("meta[name=description]");
                                        if (e != null) {
                                            String description = e.attr("content");
                                            if (!AppUtils.isStringBlank(description)) {
                                                preview.description = description;
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    // Do nothing
                                }
                            }
                        }
                    }
                    // Reached only if no exception escaped the requests. Failures inside the HTML
                    // parsing are caught above, so a partial HTML preview still arrives here.
                    result = preview;
                } catch (Exception ex) {
                    // Do nothing
                }

                // Null results are not cached, so a failed or unsupported URL goes through the
                // whole lookup again on the next request.
                if (result != null) {
                    // Cache the preview in the HashMap
                    cachePreview(cacheKey, result);

                    // Cache the preview in the database
                    if (context != null) {
                        if (context instanceof MainActivity) {
                            try {
                                MainActivity activity = (MainActivity)context;
                                // A failure saving to the database is ignored; the preview is
                                // still in the in-memory map and is still returned.
                                IrcDatabaseHelper.saveUrlPreview(result, activity.dbHelper.getWritableDatabase());
                            } catch (Exception ex) {
                                // Do nothing
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Runs on the UI thread after doInBackground, and clears the URL's entry in
     * MessageAdapter.pending whether or not a preview was built.
     */
    @Override
    public final void onPostExecute(final UrlPreview result) {
        if (MessageAdapter.pending.containsKey(this.url)) {
            MessageAdapter.pending.remove(this.url);
        }

        // Attaches the preview to its message and refreshes the list so it is shown. Nothing
        // happens without a result or a message.
        if (result != null) {
            if (this.message != null) {
                this.message.urlPreview = result;
                if (this.adapter != null) {
                    // notifyDataSetChanged rebinds every visible row rather than only the row of
                    // this message.
                    this.adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
