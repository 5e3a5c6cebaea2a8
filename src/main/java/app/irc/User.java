package app.irc;

import base.BaseModel;

public final class User extends BaseModel {
    public long id;
    public Network network;
    public String nickname;
    public String hostmask;
    public String realName;
    public int accessLevel;

    public User() {
        super(1);
    }

    /**
     * Identity rests on the nickname alone. A null nickname on this instance throws here and in
     * hashCode.
     */
    public final boolean equals(Object obj) {
        return obj != null && (obj instanceof User) && this.nickname.equals(((User) obj).nickname);
    }

    public final int hashCode() {
        return this.nickname.hashCode();
    }

    public final String toString() {
        return this.nickname;
    }
}
