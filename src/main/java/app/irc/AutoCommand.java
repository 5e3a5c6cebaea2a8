/*
 * Pairs a commands string with a numeric reply value and gives the pair value semantics: equal
 * when both the number and the text match, with two null texts counting as equal.
 */
package app.irc;

public final class AutoCommand {
    public String commands;
    public int numericReply;

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AutoCommand)) {
            return false;
        }
        AutoCommand autoCommand = (AutoCommand) obj;
        if (this.numericReply != autoCommand.numericReply) {
            return false;
        }
        String commands = this.commands;
        String otherCommands = autoCommand.commands;
        if (commands == null) {
            if (otherCommands != null) {
                return false;
            }
        } else if (!commands.equals(otherCommands)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Starts from the reply number plus 59, then mixes in the text hash times 59, with 43 for
        // a null text; e.g. reply 1 with null text gives 60 * 59 + 43 = 3583.
        int result = this.numericReply + 59;
        String commands = this.commands;
        return (result * 59) + (commands == null ? 43 : commands.hashCode());
    }

    public final String toString() {
        return "AutoCommand(commands=" + this.commands + ", numericReply=" + this.numericReply + ")";
    }
}
