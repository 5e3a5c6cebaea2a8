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

    public Object prefix; // the message prefix
    public final Serializable command; // the command, or the input arguments of an action
    public Serializable params; // the parameters, or the output arguments of an action
    public int type = 0;

    public Object tags; // the IRCv3 tags, or the Action for action messages
    public Serializable parsedTags;

    /**
     * tags is stored and parsed only when it is not blank; otherwise both fields
     * stay null.
     */
    public Message(String tags, String prefix, String command, String params) {
        this(prefix, command, params);

        if (!AppUtils.isStringBlank(tags)) {
            this.tags = tags;
            this.parsedTags = IrcMessages.parseTags(tags);
        }
    }

    public Message(String prefix, String command, String params) {
        this.prefix = prefix;
        this.command = command;
        this.params = params;
    }

    public Message(Action action) {
        this(action, 0);
    }

    /**
     * Action messages use type 1, and toString relies on that to cast tags back to an Action.
     */
    public Message(Action action, int stocValue) {
        this.type = 1;

        this.command = new LinkedHashMap();
        this.params = new LinkedHashMap();

        this.parsedTags = null;

        if (action == null) {
            throw new IllegalArgumentException("Action can not be null");
        }

        this.tags = action;
        this.prefix = null;
    }

    @Override
    public final String toString() {
        switch (this.type) {
            default:
                return super.toString();
            case 1:
                return "(" + this.getClass().getSimpleName() + ") " + (Action) this.tags;
        }
    }

    /**
     * Drops the first character of the prefix, so ":nick" gives "nick". A null or blank prefix
     * gives null.
     */
    public final String getPrefixNick() {
        return this.prefix != null && ((String) this.prefix).trim().length() > 0 ? ((String) this.prefix).substring(1) : null;
    }

    /**
     * Valid only for action messages, since tags is cast to Action. It throws when no argument
     * matches argName, and a repeated name replaces the earlier value.
     */
    public final void putArgument(Object value, String argName) throws org.jupnp.model.types.InvalidValueException {
        Action action = (Action) this.tags;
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

        ((Map) this.command).put(av.getArgument().getName(), av);
    }

    /**
     * A null array is ignored. Later entries with the same name overwrite earlier ones.
     */
    public final void putArguments(ActionArgumentValue[] argValues) {
        if (argValues == null)
            return;

        for (int i = 0; i < argValues.length; ++i) {
            ((Map) this.params).put(argValues[i].getArgument().getName(), argValues[i]);
        }
    }
}
