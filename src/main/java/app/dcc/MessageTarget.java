/*
 * Value object that keys a message notification by notification id, network id and channel or
 * target. equals and hashCode compare the same three fields, so equal instances hash alike and can
 * serve as hashed-collection keys. The fields are public and mutable, so changing one after
 * insertion leaves the entry under its old hash.
 */
package app.dcc;

/**
 * Identifies a message notification by its network and channel or target.
 */
public final class MessageTarget {

    public int notificationId;

    public long networkId;
    public String channelOrTarget;

    @Override
    public final boolean equals( Object o ) {
        if( o == this ) return true;
        if( !(o instanceof MessageTarget) ) return false;
        MessageTarget other = (MessageTarget) o;

        if( notificationId != other.notificationId ) return false;
        if( networkId != other.networkId ) return false;

        Object this$channelOrTarget = this.channelOrTarget, other$channelOrTarget = other.channelOrTarget;
        // A null channelOrTarget equals only another null.
        if( this$channelOrTarget == null ? other$channelOrTarget != null : !this$channelOrTarget.equals( other$channelOrTarget ) )
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int PRIME = 59;
        int result = 1;
        result = result * PRIME + notificationId;

        final long $networkId = networkId;
        // The long is folded into an int by XOR-ing its high and low halves; a null
        // channelOrTarget adds 43. Example: fields 0, 0 and null give 59³ + 43 = 205,422.
        result = result * PRIME + (int) ($networkId ^ ($networkId >>> 32));

        Object $channelOrTarget = channelOrTarget;
        result = result * PRIME + ($channelOrTarget == null ? 43 : $channelOrTarget.hashCode());

        return result;
    }

    @Override
    public final String toString() {
        return "MessageNotificationManager.MessageTarget(notificationId=" + this.notificationId + ", networkId=" + this.networkId + ", channelOrTarget=" + this.channelOrTarget + ")";
    }

}
