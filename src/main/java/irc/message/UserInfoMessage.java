package irc.message;

public final class UserInfoMessage extends Message implements MessageSource {

    public final String nick;
    public String target;
    public long time;

    public UserInfoMessage(String tags, String prefix, String command, String body) {
        super(tags, prefix, command, body);

        String content = body;

        // The first word is the nick and the second, up to any further space, the target.
        int pos = content.indexOf(' ');
        if (pos > -1) {
            this.nick = content.substring(0, pos);
            content = content.substring(pos + 1);

            pos = content.indexOf(' ');
            this.target = pos > -1 ? content.substring(0, pos) : content;

            content = content.substring(pos + 1);
            if (content.startsWith(":")) {
                content = content.substring(1);
            }
        } else {
            // With no space, the whole body, minus a leading colon, is the nick.
            if (content.startsWith(":")) {
                content = content.substring(1);
            }

            this.nick = content;
        }
    }

    @Override
    public final String getNick() {
        return this.nick;
    }

    @Override
    public final String getText() {
        return "";
    }

    @Override
    public final long getTime() {
        return this.time;
    }
}
