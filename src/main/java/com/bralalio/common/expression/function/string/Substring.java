/*
 * Implements a three-argument string function: run pops end index, begin index and source off the
 * evaluation stack and pushes the substring result. Lists are handled element by element into a
 * new list, a null argument gives null, and any other type raises ParseException.
 */
package com.bralalio.common.expression.function.string;

import com.bralalio.common.expression.ParseException;
import com.bralalio.common.expression.function.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Title: 取子字符串
 */
public class Substring extends Function {

	public Substring() {
		numberOfParameters = 3;
	}
	public void run(Stack stack) throws ParseException {
		checkStack(stack);
		Object endIndex = stack.pop();// end index
		Object beginIndex = stack.pop(); // begin index
		Object param = stack.pop(); // first parameters
		param = substring(param, beginIndex, endIndex);
		stack.push(param);
	}


	public Object substring(Object src, Object beginIndex, Object endIndex) throws ParseException {
		if (src == null || beginIndex == null || endIndex == null)
			return null;
		if (src instanceof String && beginIndex instanceof Number && endIndex instanceof Number) {
			String temp = src.toString();
			int iLen = temp.length();
			int iBeginIndex = ((Number) beginIndex).intValue();
			if (iBeginIndex < 0)
				iBeginIndex = 0;
			int iEndIndex = ((Number) endIndex).intValue();
			// Begin is clamped to 0 first, so begin -2 with end 3 on "abcdef" gives "abc", while
			// begin -2 with end -1 gives null.
			if(iBeginIndex > iEndIndex){
				return null;
			}
			// Example: "abc" with begin 3 gives null, and an end of 10 is cut down to 3.
			if (iBeginIndex > iLen - 1)
				return null;
			if (iEndIndex > iLen)
				iEndIndex = iLen;

			return src.toString().substring(iBeginIndex, iEndIndex);
		} else if (src instanceof List && beginIndex instanceof Number && endIndex instanceof Number) {
			List list = (List) src;
			int n = list.size();
			List temp = new ArrayList(n);
			for (int i = 0; i < n; i++) {
				temp.add(this.substring(list.get(i), beginIndex, endIndex));
			}
			return temp;
		} 
		else {
			throw new ParseException("Invalid parameter type");
		}
	}

}
