/*
 * Counts the characters of a String, or of each element of a List, and pushes the count as an
 * Integer.
 */
package com.bralalio.common.expression.function.string;

import com.bralalio.common.expression.ParseException;
import com.bralalio.common.expression.function.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class Length extends Function {

	public Length() {
		numberOfParameters = 1;
	}

	/**
	 * Returns string.length()
	 * NPLValue Length(NPLValue value)
	 *   executed only for string type
	 * ex : NPLValue Length(string1)
	 *      NPLValue Length(next("string_col_name"))
	 */
	public void run(Stack inStack) throws ParseException {
		checkStack(inStack);

		inStack.push(length(inStack.pop()));
	}


	/**
	 * Returns string.length().
	 */
	public Object length(Object src) throws ParseException {
		if (null == src)
			return new Integer(0);

		if (src instanceof String)
			return new Integer(src.toString().length());

		else if (src instanceof List) {
			List list = (List)src;
			int n = list.size();
			List temp = new ArrayList(n);
			for (int i = 0; i < n; i++) {
				temp.add(length(list.get(i)));
			}
			return temp;
		}

		else
			throw new ParseException("Invalid parameter type");
		
	}
}
