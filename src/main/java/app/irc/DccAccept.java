/*
 * Splits a DCC accept argument string into four positional fields (type, file name, port and
 * resume position) and gives the result value equality, hashing and a readable form. parse fills
 * the fields strictly in that order, one token per field, so no token is matched by its content. A
 * field counts as unfilled while it is null or -1, which is why port and position start at -1.
 */
package app.irc;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import i2.AppUtils;

public final class DccAccept {
    public String dccType;
    public String filename;
    public int port = -1;
    public long position = -1;

    public static DccAccept parse(String dccString) {
        // Each match is either a double-quoted run, captured without its quotes in group 1, or a
        // run of non-space characters in group 2. A quoted match leaves group 2 null.
        Matcher matcher = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(dccString);
        DccAccept accept = new DccAccept();

        while (matcher.find()) {
            String token = matcher.group(2);
            if (accept.dccType == null) {
                accept.dccType = token;
                continue;
            }

            if (accept.filename == null) {
                // Only the file name slot takes the quoted form, so a name with spaces stays one
                // token; e.g. SEND "my file.txt" 5000 1024 yields type SEND, name my file.txt,
                // then port and position from the last two tokens.
                if (matcher.group(1) != null) {
                    token = matcher.group(1);
                }

                accept.filename = token;
                continue;
            }

            if (accept.port == -1) {
                accept.port = AppUtils.parseIntOrZero(token);
                continue;
            }

            // Once position holds a value other than -1, later tokens change nothing.
            if (accept.position == -1) {
                accept.position = AppUtils.parseLongSafe(token);
            }
        }

        return accept;
    }

    public final boolean equals(Object other) {
        if (other == this)
            return true;

        if (!(other instanceof DccAccept))
            return false;

        DccAccept that = (DccAccept) other;

        if (this.port != that.port)
            return false;

        if (this.position != that.position)
            return false;

        Object this$dccType = this.dccType;
        Object other$dccType = that.dccType;

        if (this$dccType == null) {
            if (other$dccType != null)
                return false;
        }
        else if (!this$dccType.equals(other$dccType))
            return false;

        Object this$filename = this.filename;
        Object other$filename = that.filename;

        if (this$filename == null) {
            if (other$filename != null)
                return false;
        }
        else if (!this$filename.equals(other$filename))
            return false;

        return true;
    }

    public final int hashCode() {
        int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.port;

        long temp = this.position;
        // Folds the 64-bit position into an int by xor-ing its two halves; the default -1 folds to
        // 0.
        result = result * PRIME + (int) (temp ^ temp >>> 32);

        Object dccType = this.dccType;

        result = result * PRIME + (dccType != null ? dccType.hashCode() : 43);

        Object filename = this.filename;

        result = result * PRIME + (filename != null ? filename.hashCode() : 43);
        return result;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("FileTransfer.DccAccept(dccType=");
        sb.append(this.dccType);
        sb.append(", filename=");
        sb.append(this.filename);
        sb.append(", port=");
        sb.append(this.port);
        sb.append(", position=");
        sb.append(this.position);
        sb.append(")");

        return sb.toString();
    }
}
