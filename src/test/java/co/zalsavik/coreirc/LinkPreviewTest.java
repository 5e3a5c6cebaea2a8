/*
 * Checks the link previews drawn under a received chat line. setUp starts an in-process HTTP
 * server on a free local port serving an Open Graph page, a plain page, a long text file and a
 * small PNG, then starts the app with a network shown in the navigation. Each test injects a
 * NOTICE through the parsed-message broadcast, polls the window for the chat row holding its text
 * until that row's preview is shown, and reads the preview fields that are visible. The last test
 * stores a preview for a URL the server does not serve, so that preview can only come from the
 * cache table.
 */
package co.zalsavik.coreirc;

import static co.zalsavik.coreirc.AppHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.irc.DisplayFormats;
import app.irc.Message;
import app.irc.Network;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A chat line with a link gets a preview: the page is served by a small HTTP server on 127.0.0.1,
 * the line reaches the chat as a received message (PARSED_MESSAGE broadcast).
 */
@RunWith(RobolectricTestRunner.class)
public class LinkPreviewTest {
    @Rule public final AppHost host = new AppHost();
    private HttpServer server;
    private String base;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 takes a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The page also has a title and a padded og:title, so the tests show that og tags win over
        // the title and that values are trimmed.
        serve("/og", "text/html", "<html><head><title>Ignored</title><meta property=\"og:site_name\" content=\"Site\">"
                + "<meta property=\"og:title\" content=\" OG title \"><meta property=\"og:description\" content=\"OG text\">"
                + "<meta property=\"og:image\" content=\"" + base + "/cat.png\"></head><body></body></html>");
        serve("/plain", "text/html", "<html><head><title>Page title</title>"
                + "<meta name=\"description\" content=\"Meta text\"></head></html>");
        // 1100 characters, more than the 1024 that the text preview keeps.
        serve("/notes.txt", "text/plain; charset=utf-8", "x".repeat(1100));
        // A 4x4 image encoded by ImageIO gives real PNG bytes to serve.
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        serve("/cat.png", "image/png", png.toByteArray());
        server.start();

        AppHost.sql("UPDATE network SET display_in_nav = 1 WHERE name = 'Libera Chat'");
        activity = host.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void serve(String path, String type, String body) {
        serve(path, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private void serve(String path, String type, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", type);
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            // For HEAD, a length of -1 sends headers with no body.
            exchange.sendResponseHeaders(200, head ? -1 : body.length);
            if (!head)
                exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    /** A user's notice to us with a link, shown in the network's system chat; returns its row. */
    private View receive(String body) throws Exception {
        // The NOTICE is built by hand and broadcast as a parsed message, so the chat gets it as if
        // it came from the server.
        Network network = activity.findNetwork(22);
        Message message = new Message();
        message.network = network;
        message.command = "NOTICE";
        message.sender = "alice!a@example.test";
        message.target = "me";
        message.nickname = "me";
        message.serverHostname = "irc.example.test";
        message.body = body;
        message.parsedTime = new Date();
        DisplayFormats.broadcastParsedMessage(message, activity);
        View[] row = new View[1];
        // The row can be drawn before its preview, so the wait ends only once the preview
        // container is shown; the one-slot array lets the lambda hand the row back.
        assertTrue(host.await(() -> {
            row[0] = findRow(activity.getWindow().getDecorView(), body);
            return row[0] != null && row[0].findViewById(R.id.url_preview_container).isShown();
        }, 10000));
        return row[0];
    }

    /** The chat row (a child of the chat's RecyclerView) whose text shows the body. */
    private static View findRow(View view, String body) {
        // findViewById also searches descendants, so a null here means nothing below can hold the
        // row and that branch is skipped.
        TextView text = view.findViewById(R.id.message_text);
        if (text == null)
            return null;
        // Only a direct child of a RecyclerView counts as a row, so the row is returned rather
        // than a view nested inside it.
        if (view.getParent() instanceof RecyclerView && text.getText().toString().contains(body))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View row = findRow(((ViewGroup) view).getChildAt(i), body);
            if (row != null)
                return row;
        }
        return null;
    }

    private static String shown(View row, int id) {
        TextView view = row.findViewById(id);
        // A hidden field reads as null, so a test can assert that a field is absent.
        return view.isShown() ? view.getText().toString() : null;
    }

    @Test
    public void htmlPageShowsItsOgTags() throws Exception {
        View row = receive("look " + base + "/og");
        assertEquals("Site", shown(row, R.id.url_preview_site_name));
        assertEquals("OG title", shown(row, R.id.url_preview_title));
        assertEquals("OG text", shown(row, R.id.url_preview_description));
        // The image arrives after the text, so it is awaited separately.
        assertTrue(host.await(row.findViewById(R.id.url_preview_image)::isShown, 5000));
    }

    @Test
    public void imagesStayHiddenWhenImagePreviewsAreOff() throws Exception {
        prefs().edit()
                .putBoolean("co.zalsavik.coreirc.preference.DisplayUrlPreviewImages", false).commit();
        View row = receive("look " + base + "/og");
        // settle gives a pending image load its chance to run before the image is checked as
        // hidden.
        host.settle();
        assertEquals("OG title", shown(row, R.id.url_preview_title));
        assertFalse(row.findViewById(R.id.url_preview_image).isShown());
    }

    @Test
    public void pageWithoutOgTagsFallsBackToTitleDescriptionAndHost() throws Exception {
        View row = receive(base + "/plain");
        // Without og:site_name, the URL's host stands in as the site name.
        assertEquals("127.0.0.1", shown(row, R.id.url_preview_site_name));
        assertEquals("Page title", shown(row, R.id.url_preview_title));
        assertEquals("Meta text", shown(row, R.id.url_preview_description));
    }

    @Test
    public void plainTextShowsItsFirst1024Characters() throws Exception {
        View row = receive(base + "/notes.txt");
        assertEquals("x".repeat(1024), shown(row, R.id.url_preview_description));
        // Plain text has no title, so the title field stays hidden.
        assertEquals(null, shown(row, R.id.url_preview_title));
    }

    @Test
    public void imageLinkShowsTheImage() throws Exception {
        View row = receive(base + "/cat.png");
        ImageView image = row.findViewById(R.id.url_preview_image);
        assertTrue(host.await(image::isShown, 5000));
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void storedPreviewIsShownWithoutFetching() throws Exception {
        // No handler serves /gone, so a fetch would fail and the stored row is the only source of
        // this preview.
        String url = base + "/gone";
        AppHost.sql("INSERT INTO url_preview_cache (url, site_name, title, description, created_at) "
                + "VALUES ('" + url + "', 'Stored site', 'Stored title', 'Stored text', '2024-01-01T00:00:00.000')");
        View row = receive(url);
        assertEquals("Stored title", shown(row, R.id.url_preview_title));
        assertEquals("Stored site", shown(row, R.id.url_preview_site_name));
    }
}
