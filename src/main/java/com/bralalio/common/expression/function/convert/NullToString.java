package com.bralalio.common.expression.function.convert;

import com.bralalio.common.expression.ParseException;
import com.bralalio.common.expression.function.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Stricter than FilterNull: any value that is neither null nor a list raises ParseException.
 */
public class NullToString extends Function {

	public NullToString() {
		numberOfParameters = 1;
	}

	/**
	 * Replaces null with an empty string.
	 * NPLValue NullToString(NPLValue value)
	 *   executed only for null values and lists
	 * ex : NPLValue NullToString(string1)
	 *      NPLValue NullToString(next("string_col_name"))
	 */
	public void run(Stack inStack) throws ParseException {
		checkStack(inStack);

		inStack.push(nullToString(inStack.pop()));
	}


	/**
	 * Returns null to string(empty).
	 */
	protected Object nullToString(Object src) throws ParseException {
		if (null == src)
			return new String("");

		// Elements recurse under the same rule, so a list such as ["a"] also throws.
		if (src instanceof List) {
			List list = (List)src;
			int n = list.size();
			List temp = new ArrayList(n);
			for (int i = 0; i < n; i++) {
				temp.add(nullToString(list.get(i)));
			}
			return temp;
		}
		else
			throw new ParseException("Invalid parameter type");
		
	}
}
