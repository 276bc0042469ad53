package com.bralalio.common.expression.function.string;

import com.bralalio.common.expression.ParseException;
import com.bralalio.common.expression.function.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class Lpad extends Function {

	public Lpad() {
		numberOfParameters = 3;
	}

	/**
	 * Pads the given string on the left up to the given length.
	 * String Lpad(String string, Number padUpto, String padString)
	 * ex : String Lpad("HongKong", 10, "#")
	 *        => "##HongKong"
	 *       String Lpad("HongKong", 11, "#")
	 *        => "###HongKong"
	 *       String Lpad("HongKong", 11, "*=")
	 *        => "=*=HongKong"
	 */
	public void run(Stack inStack) throws ParseException {
		checkStack(inStack);

		// Popped in reverse order: the pad string, the target length, then the source.
		Object padString = inStack.pop();
		Object padUpto = inStack.pop();
		Object param = inStack.pop();
		param = lpad(param, padUpto, padString);
		inStack.push(param);
	}


	/**
	 * Prepends padString to the given string until it reaches
	 * padUpto characters.
	 */
	public Object lpad(Object src, Object padUpto, Object padString)
	throws ParseException {
		if (null == src || null == padUpto|| null == padString ) {
			return null;
		}

		if ((src instanceof String) && (padUpto instanceof Number)
				&& (padString instanceof String) ) {
			String temp = src.toString();
			int len = temp.length();
			int iPadUpto = ((Number)padUpto).intValue();
			String padStr = (String)padString;
			int padLen = padStr.length();
			// Strings already at or past the target are returned whole and never truncated. An
			// empty pad string also returns the input.
			if (iPadUpto <= len || padLen == 0)
				return temp;

			StringBuffer sb = new StringBuffer();
			int i;
			// After the loop, sb holds i - len pad chars, so with the source appended its length
			// is i. Cutting i - iPadUpto leaves exactly iPadUpto chars. For "HongKong", 11, "*=":
			// i ends at 14, sb is "*=*=*=HongKong", and cutting 3 gives "=*=HongKong".
			for (i = len; i < (iPadUpto + padLen); i += padLen) {
				sb.append(padStr);
			}
			sb.append(temp);
			return sb.substring(i - iPadUpto);
		}

		else if ((src instanceof List) && (padUpto instanceof Number)
				&& (padString instanceof String) ) {
			List list = (List)src;
			int n = list.size();
			List temp = new ArrayList(n);
			for (int i = 0; i < n; i++) {
				temp.add(lpad(list.get(i), padUpto, padString));
			}
			return temp;
		}

		else
			throw new ParseException("Invalid parameter type");
	}
}
