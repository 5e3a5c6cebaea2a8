package app.irc;

import java.util.Date;

public final class FileTransfer {
    public long id;
    public Network network;
    public String downloadPath;
    public String filename;
    public String sender;
    public String ipAddress;
    public int port;
    public long size;
    public boolean incoming;
    public Date started;

    /**
     * Two transfers are equal only when every field matches, including network, paths and start
     * time.
     */
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof FileTransfer)) {
            return false;
        }
        FileTransfer fileTransfer = (FileTransfer) o;
        fileTransfer.getClass();
        if (this.id != fileTransfer.id) {
            return false;
        }
        if (this.port != fileTransfer.port) {
            return false;
        }
        if (this.size != fileTransfer.size) {
            return false;
        }
        if (this.incoming != fileTransfer.incoming) {
            return false;
        }
        Network network = this.network;
        Network network2 = fileTransfer.network;
        if (network == null) {
            if (network2 != null) {
                return false;
            }
        } else if (!network.equals(network2)) {
            return false;
        }
        String str = this.downloadPath;
        String str2 = fileTransfer.downloadPath;
        if (str == null) {
            if (str2 != null) {
                return false;
            }
        } else if (!str.equals(str2)) {
            return false;
        }
        String str3 = this.filename;
        String str4 = fileTransfer.filename;
        if (str3 == null) {
            if (str4 != null) {
                return false;
            }
        } else if (!str3.equals(str4)) {
            return false;
        }
        String str5 = this.sender;
        String str6 = fileTransfer.sender;
        if (str5 == null) {
            if (str6 != null) {
                return false;
            }
        } else if (!str5.equals(str6)) {
            return false;
        }
        String str7 = this.ipAddress;
        String str8 = fileTransfer.ipAddress;
        if (str7 == null) {
            if (str8 != null) {
                return false;
            }
        } else if (!str7.equals(str8)) {
            return false;
        }
        Date date = this.started;
        Date date2 = fileTransfer.started;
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
        int i2 = (((i * 59) + ((int) (j ^ (j >>> 32)))) * 59) + this.port;
        long j2 = this.size;
        // The constant 0 term stands in the place of a completed-bytes count. A boolean adds 79
        // for true and 97 for false.
        int i3 = ((((((i2 * 59) + ((int) (j2 ^ (j2 >>> 32)))) * 59) + ((int) 0)) * 59) + (this.incoming ? 79 : 97)) * 59;
        Network network = this.network;
        int hashCode = (i3 + (network == null ? 43 : network.hashCode())) * 59;
        String str = this.downloadPath;
        int hashCode2 = (hashCode + (str == null ? 43 : str.hashCode())) * 59;
        String str2 = this.filename;
        int hashCode3 = (hashCode2 + (str2 == null ? 43 : str2.hashCode())) * 59;
        String str3 = this.sender;
        int hashCode4 = (hashCode3 + (str3 == null ? 43 : str3.hashCode())) * 59;
        String str4 = this.ipAddress;
        int hashCode5 = (hashCode4 + (str4 == null ? 43 : str4.hashCode())) * 59;
        Date date = this.started;
        // The trailing 43 is the same term a null field adds. It is always present, so it changes
        // every hash by the same amount.
        return ((hashCode5 + (date == null ? 43 : date.hashCode())) * 59) + 43;
    }

    public final String toString() {
        // The bytesCompleted and finished values are fixed text here, not field values.
        return "FileTransfer(id=" + this.id + ", network=" + this.network + ", downloadPath=" + this.downloadPath + ", filename=" + this.filename + ", sender=" + this.sender + ", ipAddress=" + this.ipAddress + ", port=" + this.port + ", size=" + this.size + ", bytesCompleted=0, incoming=" + this.incoming + ", started=" + this.started + ", finished=null)";
    }
}
