package app.irc;

import base.BaseModel;

public final class Channel extends BaseModel {
    public long id;
    public Network network;
    public String name;
    public String topic;
    public String modes;
    public int userCount;

    public Channel() {
        super(1);
    }

    /**
     * Identity rests on the name alone. A null name on this instance throws here and in
     * hashCode.
     */
    public final boolean equals(Object obj) {
        // Comparison is case-sensitive and ignores id and network, so same-named channels of two
        // networks are equal.
        return obj != null && (obj instanceof Channel) && this.name.equals(((Channel) obj).name);
    }

    public final int hashCode() {
        return this.name.hashCode();
    }

    public final String toString() {
        return this.name;
    }
}
