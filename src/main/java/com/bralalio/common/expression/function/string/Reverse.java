/*
 * Reverses the character order of a String, or of each element of a List while keeping the list's
 * own order. A null value stays null, and other types raise ParseException.
 */
package com.bralalio.common.expression.function.string;

import com.bralalio.common.expression.ParseException;
import com.bralalio.common.expression.function.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class Reverse extends Function {

	public Reverse() {
		numberOfParameters = 1;
	}

	/**
	 * Reverses the given string. ex> appstat reversed is tatsppa
	 */
	public void run(Stack inStack) throws ParseException {
		checkStack(inStack);

		inStack.push(reverse(inStack.pop()));
	}


	/**
	 * Reverses the given string. ex> appstat reversed is tatsppa
	 */
	public Object reverse(Object src)
	throws ParseException {
		if (null == src)
			return null;

		if (src instanceof String) {
			char []chars = src.toString().toCharArray();
			int len = chars.length;
			char[] temp = new char[len];
			for (int i = 0; i < len; i++) {
				// Position i takes the character mirrored from the end, so "abc" fills temp with
				// c, b, a; an empty string gives an empty result.
				temp[i] = chars[len-1 -i];
			}
			return new String(temp);
		}

		else if (src instanceof List) {
			List list = (List)src;
			int n = list.size();
			List temp = new ArrayList(n);
			for (int i = 0; i < n; i++) {
				temp.add(reverse(list.get(i)));
			}
			return temp;
		}

		else
			throw new ParseException("Invalid parameter type");
	}
}
