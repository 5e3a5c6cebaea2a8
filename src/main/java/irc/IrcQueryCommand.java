package irc;

import java.util.Arrays;
import java.util.List;

public final class IrcQueryCommand implements IrcCommand {
    public int kind;

    public String target;
    public List arguments;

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

    public IrcQueryCommand(String target, int i) {
        this.kind = i;
        switch (i) {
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

    public IrcQueryCommand(int i, String str, String str2) {
        if (i != 2) {
            this.kind = 1;
            this.target = str;
            this.arguments = Arrays.asList(new String[]{str2});
            return;
        }
        this.kind = 2;
        this.arguments = str == null ? null : Arrays.asList(new String[]{str});
        this.target = str2;
    }

    @Override
    public final String toIrcLine() {
        String str;
        StringBuilder builder;
        List list;
        switch (this.kind) {
            case 0:
                builder = new StringBuilder("LIST");
                list = this.arguments;
                if (list != null && list.size() > 0) {
                    builder.append(' ');
                    str = "";
                    for (int i = 0; i < this.arguments.size(); i++) {
                        builder.append(str).append((String) this.arguments.get(i));
                        str = ",";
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
                    str = "";
                    for (int i = 0; i < this.arguments.size(); i++) {
                        builder.append(str).append((String) this.arguments.get(i));
                        str = ",";
                    }
                }
                return builder.toString();

            case 2:
                builder = new StringBuilder("NAMES");
                list = this.arguments;
                if (list != null && list.size() > 0) {
                    builder.append(' ');
                    str = "";
                    for (int i = 0; i < this.arguments.size(); i++) {
                        builder.append(str).append((String) this.arguments.get(i));
                        str = ",";
                    }
                }
                if (this.target != null) {
                    builder.append(' ').append(this.target);
                }
                return builder.toString();

            default:
                builder = new StringBuilder("WHOIS ");
                if (this.target != null && this.target.trim().length() > 0) {
                    builder.append(this.target).append(' ');
                }
                str = "";
                for (int i = 0; i < this.arguments.size(); i++) {
                    builder.append(str).append((String) this.arguments.get(i));
                    str = ",";
                }
                return builder.toString();
        }
    }

}
