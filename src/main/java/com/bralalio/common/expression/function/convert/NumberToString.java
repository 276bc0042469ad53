/*
 * Turns a Number, or each element of a List, into its toString text. A null value stays null, and
 * any other type raises ParseException.
 */
package com.bralalio.common.expression.function.convert;

import com.bralalio.common.expression.ParseException;
import com.bralalio.common.expression.function.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class NumberToString extends Function {

	public NumberToString() {
		numberOfParameters = 1;
	}

	/**
	 * Number value to java string value.
	 * String NumberToString(Number number)
	 * ex : NumberToString(3)
	 */
	public void run(Stack inStack) throws ParseException {
		checkStack(inStack);

		inStack.push(numberToString(inStack.pop()));
	}


	/**
	 * Number value to java string value.
	 */
	public Object numberToString(Object src) throws ParseException {
		if (null == src)
			return null;

		// The text depends on the concrete class, so Integer 3 gives "3" while Double 3 gives
		// "3.0".
		if (src instanceof Number)
			return src.toString();

		else if (src instanceof List) {
			List list = (List)src;
			int n = list.size();
			List temp = new ArrayList(n);
			for (int i = 0; i < n; i++) {
				// Nested lists recurse, and a single bad element aborts the whole list with
				// ParseException.
				temp.add(numberToString(list.get(i)));
			}
			return temp;
		}
		else
			throw new ParseException("Invalid parameter type");
		
	}
}
