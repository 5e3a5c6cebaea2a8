/*
 * Holds one file transfer's record (identity, network, local path, remote file name, peer,
 * address, port, size, direction and start time) and gives it value equality, hashing and a
 * readable form. Equality and hash cover all ten fields, so two records match only when every one
 * agrees. Changing a field while the object sits in a hash-based collection leaves it in the wrong
 * bucket. The text form and the hash also carry fixed values that no field feeds.
 */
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

    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof FileTransfer)) {
            return false;
        }
        FileTransfer fileTransfer = (FileTransfer) o;
        // Cheap primitive comparisons run before the object fields, so a differing id returns
        // early.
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
        Network otherNetwork = fileTransfer.network;
        if (network == null) {
            if (otherNetwork != null) {
                return false;
            }
        } else if (!network.equals(otherNetwork)) {
            return false;
        }
        String downloadPath = this.downloadPath;
        String otherDownloadPath = fileTransfer.downloadPath;
        if (downloadPath == null) {
            if (otherDownloadPath != null) {
                return false;
            }
        } else if (!downloadPath.equals(otherDownloadPath)) {
            return false;
        }
        String filename = this.filename;
        String otherFilename = fileTransfer.filename;
        if (filename == null) {
            if (otherFilename != null) {
                return false;
            }
        } else if (!filename.equals(otherFilename)) {
            return false;
        }
        String sender = this.sender;
        String otherSender = fileTransfer.sender;
        if (sender == null) {
            if (otherSender != null) {
                return false;
            }
        } else if (!sender.equals(otherSender)) {
            return false;
        }
        String ipAddress = this.ipAddress;
        String otherIpAddress = fileTransfer.ipAddress;
        if (ipAddress == null) {
            if (otherIpAddress != null) {
                return false;
            }
        } else if (!ipAddress.equals(otherIpAddress)) {
            return false;
        }
        Date started = this.started;
        Date otherStarted = fileTransfer.started;
        if (started == null) {
            if (otherStarted != null) {
                return false;
            }
        } else if (!started.equals(otherStarted)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int i = 1;
        long id = this.id;
        int i2 = (((i * 59) + ((int) (id ^ (id >>> 32)))) * 59) + this.port;
        long size = this.size;
        // After size the hash mixes in a constant 0, then 79 for an incoming transfer or 97 for an
        // outgoing one. The constant sits in the same place in every hash, so it changes no
        // comparison.
        int i3 = ((((((i2 * 59) + ((int) (size ^ (size >>> 32)))) * 59) + 0) * 59) + (this.incoming ? 79 : 97)) * 59;
        Network network = this.network;
        int hashCode = (i3 + (network == null ? 43 : network.hashCode())) * 59;
        String downloadPath = this.downloadPath;
        int hashCode2 = (hashCode + (downloadPath == null ? 43 : downloadPath.hashCode())) * 59;
        String filename = this.filename;
        int hashCode3 = (hashCode2 + (filename == null ? 43 : filename.hashCode())) * 59;
        String sender = this.sender;
        int hashCode4 = (hashCode3 + (sender == null ? 43 : sender.hashCode())) * 59;
        String ipAddress = this.ipAddress;
        int hashCode5 = (hashCode4 + (ipAddress == null ? 43 : ipAddress.hashCode())) * 59;
        Date started = this.started;
        // The trailing + 43 is another constant, applied to every instance alike.
        return ((hashCode5 + (started == null ? 43 : started.hashCode())) * 59) + 43;
    }

    public final String toString() {
        // bytesCompleted and finished are printed as the fixed texts 0 and null; no field backs
        // them.
        return "FileTransfer(id=" + this.id + ", network=" + this.network + ", downloadPath=" + this.downloadPath + ", filename=" + this.filename + ", sender=" + this.sender + ", ipAddress=" + this.ipAddress + ", port=" + this.port + ", size=" + this.size + ", bytesCompleted=0, incoming=" + this.incoming + ", started=" + this.started + ", finished=null)";
    }
}
