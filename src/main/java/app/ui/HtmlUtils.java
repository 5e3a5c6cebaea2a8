/*
 * Converts HTML text to a styled Spanned using the legacy mode flag, which needs API 24 or later.
 */
package app.ui;

import android.text.Html;
import android.text.Spanned;

public abstract class HtmlUtils
{
    public static Spanned fromHtml(String htmlString)
    {
        return Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY);
    }
}
