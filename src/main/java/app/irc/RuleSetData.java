/*
 * Builds one readable line for each rule text in entries by parsing it with Rule.parse. A null
 * entries list gives an empty result, and a text that fails to parse throws out of the loop.
 */
package app.irc;

import i2.AppUtils;

import java.util.ArrayList;
import java.util.List;

public final class RuleSetData {
	
	public long id;
	public List rules;
	public List entries;
	
	public final ArrayList describeRules() {
		Rule rule;
		String description;
		ArrayList result;
		
		result = new ArrayList();
		if (this.entries != null) {
			for (String ruleText : (List<String>) this.entries) {
				rule = Rule.parse(ruleText);
				// Combinators lose their '$' and are uppercased, so $or gives OR. Simple rules
				// drop only the operator's '$', so "message $contains 'hi'" becomes "message
				// contains 'hi'".
				if (!AppUtils.isStringBlank(rule.rule)) {
					description = rule.rule.substring(1).toUpperCase(); // drop the leading '$'
				} else {
					description = String.format("%s %s '%s'", rule.field, rule.operator.substring(1), rule.value);
				}
				result.add(description);
			}
		}
		
		return result;
	}
}
