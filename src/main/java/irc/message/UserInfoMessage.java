package irc.message;

public final class UserInfoMessage extends Message implements MessageSource {

    public final String channel;
    public String account;
    public long time;

    public UserInfoMessage(String tags, String prefix, String command, String body) {
        super(tags, prefix, command, body);

        String content = body;

        // The first word is the channel and the second, up to any further space, the account.
        int pos = content.indexOf(' ');
        if (pos > -1) {
            this.channel = content.substring(0, pos);
            content = content.substring(pos + 1);

            pos = content.indexOf(' ');
            this.account = pos > -1 ? content.substring(0, pos) : content;

            content = content.substring(pos + 1);
            if (content.startsWith(":")) {
                content = content.substring(1);
            }
        } else {
            // With no space, the whole body, minus a leading colon, is the channel.
            if (content.startsWith(":")) {
                content = content.substring(1);
            }

            this.channel = content;
        }
    }

    @Override
    public final String getTarget() {
        return this.channel;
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
