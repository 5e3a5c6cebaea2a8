package commands;

import java.util.Arrays;
import java.util.List;

/**
 * The slash commands the chat input understands, offered by the command autocomplete.
 */
public final class IrcCommands {
    /**
     * Names without the slash, upper case and in alphabetical order. Arrays.asList makes the list
     * fixed-size, so it cannot grow at runtime.
     */
    public static final List<String> SLASH_COMMANDS = Arrays.asList(
            "AWAY", "BAN", "CTCP", "DEOP", "IGNORE", "INVITE", "JOIN", "KICK", "LEAVE", "LIST", "ME",
            "MODE", "MONITOR", "MOTD", "MSG", "NAMES", "NICK", "NOTICE", "OP", "PART", "QUERY", "QUIT",
            "QUOTE", "SAY", "SETNAME", "TOPIC", "UNAWAY", "UNBAN", "UNIGNORE", "UNVOICE", "VOICE", "WHO",
            "WHOIS", "WHOWAS", "ZNC");

    private IrcCommands() {
    }
}
