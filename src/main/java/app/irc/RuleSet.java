/*
 * Keeps parsed rules in order and renders them as one string. It also maps the JOIN, NOTICE and
 * PRIVMSG commands to message classes.
 */
package app.irc;

import irc.message.CtcpMessage;
import irc.message.SimpleUserMessage;
import irc.message.UserInfoMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A list of rules joined into one expression.
 *
 */
public final class RuleSet {
	/**
	 * Message classes by IRC command.
	 */
	public static final HashMap messageClasses = new HashMap();
	static {
		RuleSet.messageClasses.put("JOIN", UserInfoMessage.class);
		RuleSet.messageClasses.put("NOTICE", SimpleUserMessage.class);
		RuleSet.messageClasses.put("PRIVMSG", CtcpMessage.class);
	}
	public final ArrayList<Rule> rules = new ArrayList();
	public List<String> messageTypes = new ArrayList();
	
	@Override
	public final String toString() {
		int i = 0, l = this.rules.size();
		StringBuilder result = new StringBuilder();
		String separator = "";
		
		while (i < l) {
			result.append(separator);
			result.append(this.rules.get(i).toString());
			// The separator is set only after the first append, so ':::' goes between rules and
			// never before the first. For example, [$or, sender $equals 'x'] gives "$OR:::sender
			// $equals 'x'", and an empty list gives an empty string.
			separator = ":::";
			i += 1;
		}
		
		return result.toString();
	}
}
