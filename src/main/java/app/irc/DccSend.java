/*
 * Splits a DCC send argument string into type, file name, address, port and size, in that
 * positional order, and gives the result value equality, hashing and a readable form. The address
 * is kept as a number, not dotted text. Numeric fields start at -1 so parse can tell which slot
 * the next token belongs to.
 */
package app.irc;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import i2.AppUtils;

public final class DccSend {
    public String dccType;
    public String filename;
    public long ip = -1;
    public long size = -1;
    public int port = -1;

    public static DccSend parse(String rawDcc) {
        // A token is either a double-quoted run (group 1, quotes stripped) or a run of non-space
        // characters (group 2).
        Matcher matcher = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(rawDcc);
        DccSend dccSend = new DccSend();

        while (matcher.find()) {
            // group(2) is null for a quoted match, so only the file name slot below takes a quoted
            // value; e.g. SEND file.bin 123456 5000 2048 sets ip 123456, port 5000 and size 2048.
            String token = matcher.group(2);
            if (dccSend.dccType == null) {
                dccSend.dccType = token;
                continue;
            }

            if (dccSend.filename == null) {
                if (matcher.group(1) != null) {
                    token = matcher.group(1);
                }

                dccSend.filename = token;
                continue;
            }

            // The address check must come before the port check because the checks follow the
            // token order of the message; swapping them would store the port as the address.
            if (dccSend.ip == -1) {
                dccSend.ip = AppUtils.parseLongSafe(token);
                continue;
            }

            if (dccSend.port == -1) {
                dccSend.port = AppUtils.parseIntOrZero(token);
                continue;
            }

            if (dccSend.size == -1) {
                dccSend.size = AppUtils.parseLongSafe(token);
            }
        }

        return dccSend;
    }

    public final boolean equals(Object other) {
        if (other == this)
            return true;

        if (!(other instanceof DccSend))
            return false;

        DccSend that = (DccSend) other;

        if (this.ip != that.ip)
            return false;

        if (this.size != that.size)
            return false;

        if (this.port != that.port)
            return false;

        Object this$dccType = this.dccType;
        Object other$dccType = that.dccType;

        if (this$dccType == null) {
            if (other$dccType != null) {
                return false;
            }
        }
        else if (!this$dccType.equals(other$dccType)) {
            return false;
        }

        Object this$filename = this.filename;
        Object other$filename = that.filename;

        if (this$filename == null) {
            if (other$filename != null) return false;
        }
        else if (!this$filename.equals(other$filename)) {
            return false;
        }

        return true;
    }

    public final int hashCode() {
        int PRIME = 59;
        int result = 1;

        long temp = this.ip;
        // Each long is folded to an int by xor of its high and low halves before mixing with the
        // prime 59. A null field adds 43.
        result = result * PRIME + (int) (temp ^ temp >>> 32);

        temp = this.size;
        result = result * PRIME + (int) (temp ^ temp >>> 32);
        result = result * PRIME + this.port;

        Object dccType = this.dccType;

        result = result * PRIME + (dccType != null ? dccType.hashCode() : 43);

        Object filename = this.filename;

        result = result * PRIME + (filename != null ? filename.hashCode() : 43);
        return result;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("FileTransfer.DccSend(dccType=");
        sb.append(this.dccType);
        sb.append(", filename=");
        sb.append(this.filename);
        sb.append(", ip=");
        sb.append(this.ip);
        sb.append(", size=");
        sb.append(this.size);
        sb.append(", port=");
        sb.append(this.port);
        sb.append(")");

        return sb.toString();
    }
}
