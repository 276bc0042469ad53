package com.bralalio.common.expression.function.string;

import com.bralalio.common.expression.ParseException;
import com.bralalio.common.expression.function.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class Rpad extends Function {

	public Rpad() {
		numberOfParameters = 3;
	}

	/**
	 * Returns new string in which the specified padcount and
	 * padStr are concatenated.
	 * String Rpad(String string, Number padUpto, String padString)
	 * ex : String Rpad("HongKong", 10, "F")
	 *        => "HongKongFF"
	 *       String Rpad("HongKong", 11, "F")
	 *        => "HongKongFFF"
	 *       String Rpad("HongKong", 11, "0=")
	 *        => "HongKong0=0"
	 */
	public void run(Stack inStack) throws ParseException {
		checkStack(inStack);

		// Popped in reverse order: the pad string, the target length, then the source.
		Object padString = inStack.pop();
		Object padUpto = inStack.pop();
		Object param = inStack.pop();
		param = rpad(param, padUpto, padString);
		inStack.push(param);
	}


	/**
	 * Concatenates padStr to the given string.
	 */
	public Object rpad(Object src, Object padUpto, Object padString)
	throws ParseException {
		if (null == src || null == padUpto || null == padString) {
			return null;
		}

		if ((src instanceof String) && (padUpto instanceof Number)
				&& (padString instanceof String) ) {
			String temp = src.toString();
			int len = temp.length();
			int iPadUpto = ((Number)padUpto).intValue();
			String padStr = (String)padString;
			int padLen = padStr.length();
			// Strings already at or past the target come back whole and are never truncated. An
			// empty pad string also returns the input.
			if (iPadUpto <= len || padLen == 0)
				return temp;

			StringBuffer sb = new StringBuffer(temp);
			int i;
			// The loop ends with sb length i, which is at least iPadUpto, so the cut keeps exactly
			// iPadUpto chars. For "HongKong", 11, "0=": sb reaches "HongKong0=0=0=" and is cut to
			// "HongKong0=0".
			for (i = len; i < (iPadUpto + padLen); i += padLen) {
				sb.append(padStr);
			}
			return sb.substring(0, iPadUpto);
		}

		else if ((src instanceof List) && (padUpto instanceof Number)
				&& (padString instanceof String) ) {
			List list = (List)src;
			int n = list.size();
			List temp = new ArrayList(n);
			for (int i = 0; i < n; i++) {
				temp.add(rpad(list.get(i), padUpto, padString));
			}
			return temp;
		}

		else
			throw new ParseException("Invalid parameter type");
	}
}
