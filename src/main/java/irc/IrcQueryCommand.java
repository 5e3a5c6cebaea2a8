/*
 * Builds LIST, MONITOR, NAMES or WHOIS lines, with kind 0, 1 and 2 picking the first three in
 * toIrcLine and every other value picking WHOIS. Each constructor fixes the kind and fills target
 * and arguments; the two-argument overloads tell MONITOR (target first) from NAMES (list first)
 * only by parameter order. Argument lists are joined with commas, and the target goes before the
 * list for MONITOR and WHOIS but after it for LIST and NAMES.
 */
package irc;

import java.util.Arrays;
import java.util.List;

public final class IrcQueryCommand implements IrcCommand {
    public int kind;

    public String target;
    public List arguments;

    /**
     * Kind 0 with no fields set renders the bare line "LIST".
     */
    public IrcQueryCommand() {
        this.kind = 0;
    }

    public IrcQueryCommand(String target, List arguments) {
        this.kind = 1;
        this.target = target;
        this.arguments = arguments;
    }

    public IrcQueryCommand(List arguments, String target) {
        this.kind = 2;
        this.arguments = arguments;
        this.target = target;
    }

    public IrcQueryCommand(List arguments) {
        this.kind = 3;
        this.arguments = arguments;
    }

    /**
     * Kind 2 moves the single name into arguments (or leaves none when it is null) and clears
     * target; kind 3 wraps it as the only WHOIS argument; any other kind keeps it as target, so
     * kind 0 with "x" gives "LIST x".
     */
    public IrcQueryCommand(String target, int kind) {
        this.kind = kind;
        switch (kind) {
            case 2:
                this.kind = 2;
                this.arguments = target == null ? null : Arrays.asList(new String[]{target});
                this.target = null;
                break;

            case 3:
                this.kind = 3;
                this.arguments = Arrays.asList(new String[]{target});
                break;
            default:
                this.target = target;
        }
    }

    public IrcQueryCommand(int kind, String first, String second) {
        // Any kind other than 2 builds a MONITOR command with first as target and second as the
        // single argument, e.g. (1, "a", "b") gives "MONITOR a b".
        if (kind != 2) {
            this.kind = 1;
            this.target = first;
            this.arguments = Arrays.asList(new String[]{second});
            return;
        }
        // For kind 2, first is the one channel and second the trailing target: (2, "#c", "s")
        // gives "NAMES #c s".
        this.kind = 2;
        this.arguments = first == null ? null : Arrays.asList(new String[]{first});
        this.target = second;
    }

    @Override
    public final String toIrcLine() {
        String delim;
        StringBuilder builder;
        List list;
        switch (this.kind) {
            case 0:
                builder = new StringBuilder("LIST");
                list = this.arguments;
                if (list != null && list.size() > 0) {
                    builder.append(' ');
                    delim = "";
                    for (int i = 0; i < this.arguments.size(); i++) {
                        builder.append(delim).append((String) this.arguments.get(i));
                        delim = ",";
                    }
                }
                if (this.target != null) {
                    builder.append(' ').append(this.target);
                }
                return builder.toString();

            case 1:
                builder = new StringBuilder("MONITOR ").append(this.target);
                if (this.arguments != null) {
                    builder.append(' ');
                    delim = "";
                    for (int i = 0; i < this.arguments.size(); i++) {
                        builder.append(delim).append((String) this.arguments.get(i));
                        delim = ",";
                    }
                }
                return builder.toString();

            case 2:
                builder = new StringBuilder("NAMES");
                list = this.arguments;
                if (list != null && list.size() > 0) {
                    builder.append(' ');
                    delim = "";
                    for (int i = 0; i < this.arguments.size(); i++) {
                        builder.append(delim).append((String) this.arguments.get(i));
                        delim = ",";
                    }
                }
                if (this.target != null) {
                    builder.append(' ').append(this.target);
                }
                return builder.toString();

            default:
                builder = new StringBuilder("WHOIS ");
                // A blank target is left out so the line goes straight to the argument list:
                // target "s" with arguments [a, b] gives "WHOIS s a,b", while target " " gives
                // "WHOIS a,b".
                if (this.target != null && this.target.trim().length() > 0) {
                    builder.append(this.target).append(' ');
                }
                delim = "";
                for (int i = 0; i < this.arguments.size(); i++) {
                    builder.append(delim).append((String) this.arguments.get(i));
                    delim = ",";
                }
                return builder.toString();
        }
    }

}
