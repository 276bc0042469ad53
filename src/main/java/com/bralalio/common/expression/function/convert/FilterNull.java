package com.bralalio.common.expression.function.convert;

import com.bralalio.common.expression.ParseException;
import com.bralalio.common.expression.function.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Unlike NullToString, any value that is neither null nor a list passes through unchanged instead
 * of raising an error.
 */
public class FilterNull extends Function {

	public FilterNull() {
		numberOfParameters = 1;
	}

	/**
	 * Replaces null with an empty string; other values are returned unchanged.
	 * NPLValue FilterNull(NPLValue value)
	 * ex : NPLValue FilterNull(string1)
	 *      NPLValue FilterNull(next("string_col_name"))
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

		// Lists are rebuilt element by element, so nulls are replaced at every depth of nesting.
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
			return src;
	}
}
