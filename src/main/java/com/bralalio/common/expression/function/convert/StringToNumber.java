/*
 * Parses a String, or each element of a List, into a Double using Double's string rules. A null
 * value stays null, and other types raise ParseException.
 */
package com.bralalio.common.expression.function.convert;

import com.bralalio.common.expression.ParseException;
import com.bralalio.common.expression.function.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class StringToNumber extends Function {

	public StringToNumber() {
		numberOfParameters = 1;
	}

	/**
	 * String value to NPL number value.
	 * Number StringToNumber(String number)
	 * ex : StringToNumber("3")
	 */
	public void run(Stack inStack) throws ParseException {
		checkStack(inStack);

		inStack.push(stringToNumber(inStack.pop()));
	}


	/**
	 * String value to NPL number value.
	 */
	public Object stringToNumber(Object src) throws ParseException {
		if (null == src)
			return null;

		if (src instanceof String)
			return new Double((String)src);

		else if (src instanceof List) {
			List list = (List)src;
			int n = list.size();
			List temp = new ArrayList(n);
			for (int i = 0; i < n; i++) {
				// Null elements stay null, so the result list keeps the input's size and order.
				temp.add(stringToNumber(list.get(i)));
			}
			return temp;
		}
		else
			throw new ParseException("Invalid parameter type");
		
	}
}
