package com.bralalio.common.expression.function.string;

import com.bralalio.common.expression.ParseException;
import com.bralalio.common.expression.function.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class Ltrim extends Function {

	public Ltrim() {
		numberOfParameters = 1;
	}

	/**
	 * Removes the left empty spaces in a string.
	 */
	public void run(Stack inStack) throws ParseException {
		checkStack(inStack);

		inStack.push(ltrim(inStack.pop()));
	}


	/**
	 * Removes the left empty spaces of a string. Any char that
	 * is less than equal to ' ' is defined as spaces.
	 * When a string like " high wycombe " is specified,
	 * the function returns the string "high wycombe ".
	 */
	public Object ltrim(Object src)
	throws ParseException {
		if (null == src)
			return null;

		if (src instanceof String) {
			String s = src.toString();
			int i = 0;
			int len = s.length();

			// Any char up to ' ' counts as space, including tabs, line breaks and other control
			// characters. An all-space string becomes "".
			while ((i < len) && (s.charAt(i) <= ' ')) {
				i++;
			}
			// The same instance is returned when nothing is trimmed.
			return (i > 0) ? s.substring(i) : s;
		}

		else if (src instanceof List) {
			List list = (List)src;
			int n = list.size();
			List temp = new ArrayList(n);
			for (int i = 0; i < n; i++) {
				temp.add(ltrim(list.get(i)));
			}
			return temp;
		}

		else
			throw new ParseException("Invalid parameter type");
	}
}
