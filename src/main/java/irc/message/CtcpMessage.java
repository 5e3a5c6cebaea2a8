package irc.message;

import members.ChannelMember;

public final class CtcpMessage extends UserMessage {

    public CtcpMessage(String tags, String prefix, String command, String body) {
        super(tags, prefix, command, body);
    }

    @Override
    public final String getText() {
        if (this.isCtcp() == false) {
            return super.getText();
        } else {
            String content = this.text.substring(1, this.text.length() - 1); // strip the surrounding CTCP delimiters
            String command = content;
            int pos = content.indexOf(' ');

            if (pos > -1) {
                command = content.substring(0, pos);
                content = content.substring(pos + 1);
            }

            String nick = ChannelMember.extractNick(this.getPrefixNick());

            if ("ACTION".equalsIgnoreCase(command)) {
                return String.format("%s %s", nick, content);
            } else if ("DCC".equalsIgnoreCase(command) || "PING".equalsIgnoreCase(command)) {
                return content;
            } else {
                return command;
            }
        }
    }

    public final String getCommand() {
        if (this.isCtcp() == false)
            return null;

        String content = this.text;

        if (content.length() > 1) {
            content = content.substring(1, content.length() - 1);
            int pos = content.indexOf(' ');
            if (pos > -1) {
                content = content.substring(0, pos);
            }
        }

        return content;
    }

    public final boolean isCtcp() {
        return this.text.length() > 1 && this.text.startsWith("\u0001") && this.text.endsWith("\u0001");
    }
}
