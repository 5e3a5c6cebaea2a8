package app.irc;

import i2.InvalidInputException;

import i2.AppUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Rules are parsed from text such as "sender $equals 'bob'" or a lone "$and"; which of the fields
 * is set tells the two kinds apart.
 */
public final class Rule {
	public static final List VALID_FIELDS = Arrays.asList("channel", "message", "sender");
	public static final List VALID_OPERATORS = Arrays.asList("$contains", "$equals");
	public static final List VALID_COMBINATORS = Arrays.asList("$and", "$or");
	public String rule;
	public String field;
	public String operator;
	public String value;
	
	/**
	 * This static method parses and returns a rule, or throws if the specified rule text is not valid.
	 * <ul>
	 * <li>
	 * <pre>rule::= simpleExpr | $and | $or</pre>
	 * </li>
	 * <li>
	 * <pre>simpleExpr::=field SPACE operator SPACE value;</pre>
	 * </li>
	 * <li>
	 * <pre>field:: := 'channel' | 'sender' | 'message';</pre>
	 * </li>
	 * <li>
	 * <pre>operator:: = '$contains' | '$equals';</pre>
	 * </li>
	 * <li>
	 * <pre>value:: = "'" STRING "'";</pre>
	 * </li>
	 * </ul>
	 *
	 * @return parsed rule
	 */
	public static Rule parse(String value) {
		Rule result;
		String field, operator;
		// A rule with no space is a single word and can only be a combinator. Anything else must
		// be field, operator and quoted value.
		int spaceIndex = value.indexOf(' ');
		result = new Rule();
		if (spaceIndex <= -1) /* Single word rule. Must be combinator. */ {
			if (AppUtils.listContainsIgnoreCase(value, Rule.VALID_COMBINATORS)) {
				result.rule = value;
				return result;
			}
			throw new InvalidInputException(String.format("%s is not a valid rule", value));
		}
		/* Simple rule */
		field = value.substring(0, spaceIndex);
		if (!AppUtils.listContainsIgnoreCase(field, Rule.VALID_FIELDS)) {
			throw new InvalidInputException(String.format("%s is not a valid field", field));
		}
		value = value.substring(spaceIndex + 1); // SPACE
		// The operator runs up to the next space, so a value must follow it.
		spaceIndex = value.indexOf(' ');
		operator = value.substring(0, spaceIndex);
		if (!AppUtils.listContainsIgnoreCase(operator, Rule.VALID_OPERATORS)) {
			throw new InvalidInputException(String.format("%s is not a valid operator", operator));
		}
		result.field = field;
		result.operator = operator;
		// This drops the space, the character after it and the last character, without checking
		// that they are quotes. For example, "$equals 'bob'" gives "bob".
		result.value = value.substring(spaceIndex + 2, value.length() - 1);  // SPACE + SINGLE_QUOTE
		
		return result;
	}
	
	@Override
	public final boolean equals(Object other) {
		return other instanceof Rule && this.toString().equals(other.toString());
	}
	
	@Override
	public final int hashCode() {
		return this.toString().hashCode();
	}
	
	@Override
	public final String toString() {
		// A non-blank rule marks a combinator, shown in upper case: "$and" becomes "$AND".
		if (!AppUtils.isStringBlank(this.rule)) {
			return this.rule.toUpperCase();
		} else {
			return String.format("%s %s '%s'", this.field, this.operator, this.value);
		}
	}
}
