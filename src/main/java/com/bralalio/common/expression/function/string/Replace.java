/*
 * Replaces every occurrence of one substring with another in a String, or in each element of a
 * List. run pops the new text, then the old text, then the source. A null in any of the three
 * gives null.
 */
package com.bralalio.common.expression.function.string;

import com.bralalio.common.expression.ParseException;
import com.bralalio.common.expression.function.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class Replace extends Function {

	public Replace() {
		numberOfParameters = 3;
	}

	/**
	 * param에서 oldChar를 newChar로 변환한다.
	 */
	public void run(Stack inStack) throws ParseException {
		checkStack(inStack);

		Object newStr = inStack.pop();
		Object oldStr = inStack.pop();
		Object param = inStack.pop();
		param = replace(param, oldStr, newStr);
		inStack.push(param);
	}


	/**
	 * src에서 oldChar를 newChar로 변환한다.
	 */
	protected Object replace(Object src, Object oldString, Object newString)
	throws ParseException {
		if (null == src || null == oldString || null == newString )
			return null;

		if ((src instanceof String) && (oldString instanceof String) && (newString instanceof String) ) {
			String string = (String)src;
			String oldStr = (String)oldString;
			String newStr = (String)newString;

			// When both are single characters, String.replace on chars does the work in one pass.
			if ((oldStr.length() == 1) && (newStr.length() == 1))
				return string.replace(oldStr.charAt(0), newStr.charAt(0));

			StringBuffer buf = new StringBuffer();
			int index = 0;
			// An empty target matches nothing, so the index cannot stay put.
			int idx = oldStr.length() == 0 ? -1 : string.indexOf(oldStr);
			if (idx == -1)
				buf.append(string);
			// Each pass copies the text before the match plus newStr, then resumes after the
			// match, so inserted text is never rescanned; "a-b-c" with "-" to "--" gives
			// "a--b--c".
			while (idx != -1) {
				buf.append(string.substring(index, idx)).append(newStr);
				index = idx + oldStr.length();
				idx = string.indexOf(oldStr, index);
				// The tail after the last match is copied once, when no further match is found.
				if (idx == -1)
					buf.append(string.substring(index));
			}
			return buf.toString();
		}

		else if ( (src instanceof List) && (oldString instanceof String) && (newString instanceof String) ) {
			List list = (List)src;
			int n = list.size();
			List temp = new ArrayList(n);
			for (int i = 0; i < n; i++) {
				temp.add(replace(list.get(i), oldString, newString));
			}
			return temp;
		}
		else
			throw new ParseException("Invalid parameter type");
	}
}
