/*
 * Strips trailing whitespace and control characters from a String, or from each element of a List.
 * A null value stays null, and other types raise ParseException.
 */
package com.bralalio.common.expression.function.string;

import com.bralalio.common.expression.ParseException;
import com.bralalio.common.expression.function.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class Rtrim extends Function {

	public Rtrim() {
		numberOfParameters = 1;
	}

	/**
	 * Removes the right empty spaces in a string.
	 */
	public void run(Stack inStack) throws ParseException {
		checkStack(inStack);

		inStack.push(rtrim(inStack.pop()));
	}


	/**
	 * Removes the right empty spaces in a string.
	 */
	public Object rtrim(Object src) throws ParseException {
		if (null == src)
			return null;

		if (src instanceof String) {
			String s = src.toString();
			int len = s.length();
			int count = len;

			// Any char at or below the space character counts as blank, so "ab" followed by a
			// space and a tab shrinks len from 4 to 2, and an all-blank string shrinks to 0,
			// giving "".
			while ((len > 0) && (s.charAt(len - 1) <= ' ')) {
				len--;
			}
			// The original instance is returned when nothing was trimmed.
			return (len < count) ? s.substring(0, len) : s;
		}

		else if (src instanceof List) {
			List list = (List)src;
			int n = list.size();
			List result = new ArrayList(n);
			for (int i = 0; i < n; i++) {
				result.add(rtrim(list.get(i)));
			}
			return result;
		}

		else
			throw new ParseException("Invalid parameter type");
	}
}
