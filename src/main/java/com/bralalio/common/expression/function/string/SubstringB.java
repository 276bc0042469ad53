package com.bralalio.common.expression.function.string;

import com.bralalio.common.expression.ParseException;
import com.bralalio.common.expression.function.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Title: 类似于oracle的SubstringB函数
 * 取子字符串。对于英文字符算一个长度，对于中文字符算两个长度
 */
public class SubstringB extends Function {

	public SubstringB() {
		numberOfParameters = 3;
	}
	public void run(Stack stack) throws ParseException {
		checkStack(stack);
		// Arguments are popped in reverse call order: end, then begin, then the source.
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
			int iBeginIndex = ((Number) beginIndex).intValue();
			int iEndIndex = ((Number) endIndex).intValue();
			// A negative begin is clamped to 0 before it is compared with end, as in Substring, so
			// begin -3 with end -1 yields null.
			if (iBeginIndex < 0)
				iBeginIndex = 0;
			if(iBeginIndex > iEndIndex){
				return null;
			}
			char[] chars = src.toString().toCharArray();
			// Sized from the requested width before end is clamped. Each copied char starts at a
			// distinct position in [begin, end), so j never exceeds this size.
			char[] temp = new char[iEndIndex - iBeginIndex];
			int j = 0, k = 0;
			int iLen = chars.length;
			// Begin and end count width, so they are checked against the width, not the length.
			int iWidth = 0;
			for (int i = 0; i < iLen; i++)
				iWidth += (chars[i] > 0xff) ? 2 : 1;
			if (iBeginIndex >= iWidth)
				return null;
			if (iEndIndex > iWidth)
				iEndIndex = iWidth;
			// k is the width consumed so far: chars above 0xff count 2, others 1. Example: "a中b"
			// with 0..3 gives "a中", because b starts at 3.
			for (int i = 0; i < iLen; i++) {
				if (k >= iBeginIndex && k < iEndIndex - 1) {
					temp[j++] = chars[i];
				}
				if (chars[i] > 0xff) {
					k = k + 2;
				} else {
					k = k + 1;
				}
				// The first branch only copies chars that start before end - 1. This step keeps a
				// one-width char that starts at end - 1, unless that is before begin (begin equal to
				// end). A two-width char starting there would cross end and is dropped.
				if (k == iEndIndex && chars[i] <= 0xff && k > iBeginIndex) {
					temp[j++] = chars[i];
					break;
				} else if (k > iEndIndex) {
					break;
				}
			}
			return new String(temp, 0, j);
		} else if (src instanceof List && beginIndex instanceof Number && endIndex instanceof Number) {
			List list = (List) src;
			int n = list.size();
			List temp = new ArrayList(n);
			for (int i = 0; i < n; i++) {
				temp.add(this.substring(list.get(i), beginIndex, endIndex));
			}
			return temp;
		} else {
			throw new ParseException("Invalid parameter type");
		}
	}

}
