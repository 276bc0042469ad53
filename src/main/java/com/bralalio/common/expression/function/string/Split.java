package com.bralalio.common.expression.function.string;

import com.bralalio.common.expression.ParseException;
import com.bralalio.common.expression.function.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;

public class Split extends Function {

	public Split() {
		numberOfParameters = 2;
	}

	/**
	 * Splits a string into several string values and
	 * returns the list containing all the values.
	 * When the given string is null, null is returned.
	 * When the delim string is null or empty,
	 * a list containing only the given value is returned.
	 */
	public void run(Stack inStack) throws ParseException {
		checkStack(inStack);

		// The delimiter is popped first because it was pushed last.
		Object delim = inStack.pop();
		Object param = inStack.pop();
		param = split(param, delim);
		inStack.push(param);
	}


	/**
	 * Splits a string into substrings.
	 * When the given string is null, null is returned.
	 * When the delim string is null or empty,
	 * a list containing only the given value is returned.
	 */
	public Object split(Object src, Object delimStr)
	throws ParseException {
		if (null == src) {
			return null;
		}

		// Checked before any type test, so even a non-string source is wrapped unchanged in a
		// one-element list.
		if ((null == delimStr) || (delimStr.equals(""))) {
			List result = new ArrayList();
			result.add(src);
			return result;
		}

		if ((src instanceof String) && (delimStr instanceof String) ) {
			String str = src.toString();
			String delim = delimStr.toString();
			List list = new ArrayList();
			int delimLen = delim.length();

			// A one-char delimiter goes through StringTokenizer, which drops empty tokens: "a,,b"
			// gives [a, b] and ",a" gives [a].
			if (delimLen == 1) {
				StringTokenizer st = new StringTokenizer(str, delim);
				while (st.hasMoreTokens()) {
					list.add(st.nextToken());
				}
				return list;
			}

			int index = 0;
			int idx = str.indexOf(delim);
			if (idx == -1) {
				list.add(str);
				return list;
			}
			// For longer delimiters, a leading delimiter or two adjacent ones add no empty piece:
			// "a::::b" with "::" gives [a, b].
			while (idx != -1) {
				if (index != idx) {
					list.add(str.substring(index, idx));
				}
				index = idx + delimLen;
				idx = str.indexOf(delim, index);
				if (idx == -1)
					list.add(str.substring(index));
			}
			return list;
		}

		else if ( (src instanceof List) && (delimStr instanceof String) ) {
			// Each element is split on its own, so a list of strings yields a list of lists.
			List list = (List)src;
			int n = list.size();
			List result = new ArrayList(n);
			for (int i = 0; i < n; i++) {
				result.add(split(list.get(i), delimStr));
			}
			return result;
		}

		else
			throw new ParseException("Invalid parameter type");
	}
}
