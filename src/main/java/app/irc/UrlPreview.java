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
    public Date createdAt = new Date();

    /**
     * Resolves the icon address against the page address.
     */
    public final String getAbsoluteIconUrl() {
        // A blank page address or a blank icon returns the icon unchanged.
        if (AppUtils.isStringBlank(this.url)) {
            return this.iconUrl;
        }

        String str = this.iconUrl;

        if (AppUtils.isStringBlank(str)) {
            return this.iconUrl;
        }

        String str2 = this.url;

        if (!str2.startsWith("http://") && !str2.startsWith("https://")) {
            str2 = String.format("http://%s", str2);
        }

        // protocol-relative icon URL: only the scheme is missing
        if (str.startsWith("//")) {
            return String.format("http:%s", str);
        }

        if (str.startsWith("/")) {
            Uri parse = Uri.parse(str2);

            return String.format("%s%s",
                    new Object[]{String.format("%s://%s", parse.getScheme(), parse.getHost()), str});
        }

        // Absolute icon addresses and path-relative ones such as "f.ico" are returned as they are.
        return str;
    }

    /**
     * Equality includes createdAt, which defaults to the time of construction, so two otherwise
     * equal new previews may differ.
     */
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UrlPreview)) {
            return false;
        }
        UrlPreview urlPreview = (UrlPreview) obj;
        urlPreview.getClass();
        if (this.id != urlPreview.id) {
            return false;
        }
        String str = this.url;
        String str2 = urlPreview.url;
        if (str == null) {
            if (str2 != null) {
                return false;
            }
        } else if (!str.equals(str2)) {
            return false;
        }
        String str3 = this.iconUrl;
        String str4 = urlPreview.iconUrl;
        if (str3 == null) {
            if (str4 != null) {
                return false;
            }
        } else if (!str3.equals(str4)) {
            return false;
        }
        String str5 = this.siteName;
        String str6 = urlPreview.siteName;
        if (str5 == null) {
            if (str6 != null) {
                return false;
            }
        } else if (!str5.equals(str6)) {
            return false;
        }
        String str7 = this.title;
        String str8 = urlPreview.title;
        if (str7 == null) {
            if (str8 != null) {
                return false;
            }
        } else if (!str7.equals(str8)) {
            return false;
        }
        String str9 = this.description;
        String str10 = urlPreview.description;
        if (str9 == null) {
            if (str10 != null) {
                return false;
            }
        } else if (!str9.equals(str10)) {
            return false;
        }
        String str11 = this.imageUrl;
        String str12 = urlPreview.imageUrl;
        if (str11 == null) {
            if (str12 != null) {
                return false;
            }
        } else if (!str11.equals(str12)) {
            return false;
        }
        Date date = this.createdAt;
        Date date2 = urlPreview.createdAt;
        if (date == null) {
            if (date2 != null) {
                return false;
            }
        } else if (!date.equals(date2)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int i = 1;
        long j = this.id;
        int i2 = ((i * 59) + ((int) (j ^ (j >>> 32)))) * 59;
        String str = this.url;
        int hashCode = (i2 + (str == null ? 43 : str.hashCode())) * 59;
        String str2 = this.iconUrl;
        int hashCode2 = (hashCode + (str2 == null ? 43 : str2.hashCode())) * 59;
        String str3 = this.siteName;
        int hashCode3 = (hashCode2 + (str3 == null ? 43 : str3.hashCode())) * 59;
        String str4 = this.title;
        int hashCode4 = (hashCode3 + (str4 == null ? 43 : str4.hashCode())) * 59;
        String str5 = this.description;
        int hashCode5 = (hashCode4 + (str5 == null ? 43 : str5.hashCode())) * 59;
        String str6 = this.imageUrl;
        int hashCode6 = (hashCode5 + (str6 == null ? 43 : str6.hashCode())) * 59;
        Date date = this.createdAt;
        // The last field is added without a further *59, unlike the fields before it.
        return hashCode6 + (date == null ? 43 : date.hashCode());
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
