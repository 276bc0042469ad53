package com.bralalio.common.expression.function.string;

import com.bralalio.common.expression.ParseException;
import com.bralalio.common.expression.function.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Title: trim 函数。
 */
public class Trim extends Function {

	public Trim() {
		numberOfParameters = 1;
	}


	public void run(Stack stack) throws ParseException {
		checkStack(stack);
		// The argument is popped and its result is pushed back in its place.
		stack.push(trim(stack.pop()));
	}



	/**
	 * @param src a string or a list of values to trim
	 * @return the trimmed value, or a list of trimmed values
	 */
	public Object trim(Object src) throws ParseException {
		if (src == null) {
			return null;
		}
		if (src instanceof String) {
			String s = src.toString();
			int i = 0;
			int len = s.length();
			int count = len;
			// Like String.trim, this strips every char at or below a space from both ends, control
			// chars included.
			for (; ((i < len) && (s.charAt(i) <= ' ')); i++) {
				;
			}

			for (; (len > 0) && (s.charAt(len - 1) <= ' '); len--) {
				;
			}
			// The same instance is returned when nothing was stripped.
			return ((i > 0) || (len < count)) ? s.substring(i, len) : s;
		} else if (src instanceof List) {
			List l = (List) src;
			int n = l.size();
			List t = new ArrayList(n);
			// Elements are trimmed one by one. Null stays null, and any other non-string element
			// throws ParseException.
			for (int i = 0; i < n; i++) {
				t.add(this.trim(l.get(i)));
			}
			return t;
		}else{
			throw new ParseException("Invalid parameter type");
		}
	}
}
