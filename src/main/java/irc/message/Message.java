package irc.message;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import i2.AppUtils;

import app.messages.IrcMessages;

import org.jupnp.model.meta.Action;
import org.jupnp.model.meta.ActionArgument;

import org.jupnp.model.action.ActionArgumentValue;

public class Message {

    public Object prefixText; // the message prefix
    public final Serializable arguments;
    public Serializable tags;
    public int type = 0;

    public Object rawLine; // the raw line, or the Action for action messages
    public Serializable parsedPrefix;

    /**
     * rawLine is stored and its prefix parsed only when it is not blank; otherwise both fields
     * stay null.
     */
    public Message(String rawLine, String prefix, String tags, String body) {
        this(prefix, tags, body);

        if (!AppUtils.isStringBlank(rawLine)) {
            this.rawLine = rawLine;
            this.parsedPrefix = IrcMessages.parsePrefix(rawLine);
        }
    }

    public Message(String prefix, String tags, String body) {
        this.prefixText = prefix;
        this.arguments = tags;
        this.tags = body;
    }

    public Message(Action action) {
        this(action, 0);
    }

    /**
     * Action messages use type 1, and toString relies on that to cast rawLine back to an Action.
     */
    public Message(Action action, int stocValue) {
        this.type = 1;

        this.arguments = new LinkedHashMap();
        this.tags = new LinkedHashMap();

        this.parsedPrefix = null;

        if (action == null) {
            throw new IllegalArgumentException("Action can not be null");
        }

        this.rawLine = action;
        this.prefixText = null;
    }

    @Override
    public final String toString() {
        switch (this.type) {
            default:
                return super.toString();
            case 1:
                return "(" + this.getClass().getSimpleName() + ") " + (Action) this.rawLine;
        }
    }

    /**
     * Drops the first character of the prefix, so ":nick" gives "nick". A null or blank prefix
     * gives null.
     */
    public final String getPrefixNick() {
        return this.prefixText != null && ((String) this.prefixText).trim().length() > 0 ? ((String) this.prefixText).substring(1) : null;
    }

    /**
     * Valid only for action messages, since rawLine is cast to Action. It throws when no argument
     * matches argName, and a repeated name replaces the earlier value.
     */
    public final void putArgument(Object value, String argName) throws org.jupnp.model.types.InvalidValueException {
        Action action = (Action) this.rawLine;
        ActionArgument argument = null;
        ActionArgument[] actionArguments = action.getArguments();
        int count = actionArguments.length;

        for (int index = 0; index < count; ++index) {
            ActionArgument a = actionArguments[index];
            if (a.isNameOrAlias(argName)) {
                argument = a;
                break;
            }
        }

        if (argument == null)
            throw new IllegalArgumentException("Argument not found: ".concat(argName));

        ActionArgumentValue av = new ActionArgumentValue(argument, value);

        ((Map) this.arguments).put(av.getArgument().getName(), av);
    }

    /**
     * A null array is ignored. Later entries with the same name overwrite earlier ones.
     */
    public final void putArguments(ActionArgumentValue[] argValues) {
        if (argValues == null)
            return;

        for (int i = 0; i < argValues.length; ++i) {
            ((Map) this.tags).put(argValues[i].getArgument().getName(), argValues[i]);
        }
    }
}
