/*
 * Describes a link preview (page URL, site name, title, description, image and icon) and turns a
 * relative icon address into an absolute one against the page URL. Equality and hash cover every
 * field, including createdAt, which is set when the object is built. Icon resolution handles three
 * shapes: protocol-relative, root-relative, and anything else, which passes through unchanged.
 */
package app.irc;

import android.net.Uri;

import java.util.Date;

import i2.AppUtils;

public final class UrlPreview {
    public long id;
    public String url;
    public String iconUrl;
    public String siteName;
    public String title;
    public String description;
    public String imageUrl;
    /**
     * Because this is set at construction, two previews with identical content built in different
     * milliseconds are not equal and usually hash differently.
     */
    public Date createdAt = new Date();

    public final String getAbsoluteIconUrl() {
        // With no usable page URL or icon nothing can be resolved, so the stored icon value,
        // possibly null, is returned as it is.
        if (AppUtils.isStringBlank(this.url)) {
            return this.iconUrl;
        }

        String icon = this.iconUrl;

        if (AppUtils.isStringBlank(icon)) {
            return this.iconUrl;
        }

        String pageUrl = this.url;

        // A bare host such as example.org/page is treated as http, so Uri.parse below finds a
        // scheme and host. Only the root-relative branch uses this value.
        if (!pageUrl.startsWith("http://") && !pageUrl.startsWith("https://")) {
            pageUrl = String.format("http://%s", pageUrl);
        }

        // protocol-relative icon URL: only the scheme is missing
        if (icon.startsWith("//")) {
            return String.format("http:%s", icon);
        }

        // Checked after the // case because a protocol-relative address also starts with / and
        // would otherwise be joined to the page host.
        if (icon.startsWith("/")) {
            Uri pageUri = Uri.parse(pageUrl);

            return String.format("%s%s",
                    new Object[]{String.format("%s://%s", pageUri.getScheme(), pageUri.getHost()), icon});
        }

        // Icons that are already absolute, or relative to the page path such as img/icon.png, come
        // back unchanged.
        return icon;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UrlPreview)) {
            return false;
        }
        UrlPreview urlPreview = (UrlPreview) obj;
        if (this.id != urlPreview.id) {
            return false;
        }
        String url = this.url;
        String otherUrl = urlPreview.url;
        if (url == null) {
            if (otherUrl != null) {
                return false;
            }
        } else if (!url.equals(otherUrl)) {
            return false;
        }
        String iconUrl = this.iconUrl;
        String otherIconUrl = urlPreview.iconUrl;
        if (iconUrl == null) {
            if (otherIconUrl != null) {
                return false;
            }
        } else if (!iconUrl.equals(otherIconUrl)) {
            return false;
        }
        String siteName = this.siteName;
        String otherSiteName = urlPreview.siteName;
        if (siteName == null) {
            if (otherSiteName != null) {
                return false;
            }
        } else if (!siteName.equals(otherSiteName)) {
            return false;
        }
        String title = this.title;
        String otherTitle = urlPreview.title;
        if (title == null) {
            if (otherTitle != null) {
                return false;
            }
        } else if (!title.equals(otherTitle)) {
            return false;
        }
        String description = this.description;
        String otherDescription = urlPreview.description;
        if (description == null) {
            if (otherDescription != null) {
                return false;
            }
        } else if (!description.equals(otherDescription)) {
            return false;
        }
        String imageUrl = this.imageUrl;
        String otherImageUrl = urlPreview.imageUrl;
        if (imageUrl == null) {
            if (otherImageUrl != null) {
                return false;
            }
        } else if (!imageUrl.equals(otherImageUrl)) {
            return false;
        }
        Date createdAt = this.createdAt;
        Date otherCreatedAt = urlPreview.createdAt;
        if (createdAt == null) {
            if (otherCreatedAt != null) {
                return false;
            }
        } else if (!createdAt.equals(otherCreatedAt)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int i = 1;
        long id = this.id;
        // Mixes the fields with the prime 59, folding id's two halves by xor and using 43 for any
        // null field.
        int i2 = ((i * 59) + ((int) (id ^ (id >>> 32)))) * 59;
        String url = this.url;
        int hashCode = (i2 + (url == null ? 43 : url.hashCode())) * 59;
        String iconUrl = this.iconUrl;
        int hashCode2 = (hashCode + (iconUrl == null ? 43 : iconUrl.hashCode())) * 59;
        String siteName = this.siteName;
        int hashCode3 = (hashCode2 + (siteName == null ? 43 : siteName.hashCode())) * 59;
        String title = this.title;
        int hashCode4 = (hashCode3 + (title == null ? 43 : title.hashCode())) * 59;
        String description = this.description;
        int hashCode5 = (hashCode4 + (description == null ? 43 : description.hashCode())) * 59;
        String imageUrl = this.imageUrl;
        int hashCode6 = (hashCode5 + (imageUrl == null ? 43 : imageUrl.hashCode())) * 59;
        Date createdAt = this.createdAt;
        return hashCode6 + (createdAt == null ? 43 : createdAt.hashCode());
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Message.UrlPreview(id=");
        sb.append(this.id);
        sb.append(", url=");
        sb.append(this.url);
        sb.append(", iconUrl=");
        sb.append(this.iconUrl);
        sb.append(", siteName=");
        sb.append(this.siteName);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", description=");
        sb.append(this.description);
        sb.append(", imageUrl=");
        sb.append(this.imageUrl);
        sb.append(", createdAt=");
        sb.append(this.createdAt);
        sb.append(")");
        return sb.toString();
    }
}
