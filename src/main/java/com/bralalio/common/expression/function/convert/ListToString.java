package com.bralalio.common.expression.function.convert;

import com.bralalio.common.expression.ParseException;
import com.bralalio.common.expression.function.Function;

import java.util.List;
import java.util.Stack;

public class ListToString extends Function {

	public ListToString() {
		numberOfParameters = 3;
	}

	/**
	 * Concatenates list of string into string.
	 * String ListToString(List list, String seperator, int type)
	 * ex : ListToString([1, 2, 3], ",", 0)
	 *      ListToString([1, 2, 3], ",", 1)
	 *      ListToString([1, 2, 3], ",", 2)
	 *      ListToString([1, 2, 3], ",", 3)
	 */
	public void run(Stack inStack) throws ParseException {
		checkStack(inStack);

		// Popped in reverse argument order: type, then separator, then list.
		Object type = inStack.pop();
		Object sep = inStack.pop();
		Object param = inStack.pop();
		inStack.push(listToString(param, sep, type));
	}


	/**
	 * Concatenates list of string into string.
	 * The type describes the format.
	 * type = 
	 *   0 : separator between items.
	 *   1 : + separator at first
	 *   2 : + separator at end
	 *   3 : + separator at both first and end
	 */
	public Object listToString(Object src, Object sepStr, Object type)
	throws ParseException {
		if (null == src || null == sepStr || null == type) {
			return null;
		}

		if ((src instanceof List) && (sepStr instanceof String) && (type instanceof Number) ) {
			String sep = sepStr.toString();
			int iType = ((Number)type).intValue();
			// Out-of-range types fall back to 0.
			if (iType < 0 || iType > 3)
				iType = 0;
			StringBuffer sb = new StringBuffer();
			List list = (List)src;
			if (iType == 1 || iType == 3)
				sb.append(sep);
			for (int i = 0, n = list.size(); i < n; i++) {
				Object o = list.get(i);
				// A null item adds only its separator, so [a, null, b] with "," and type 0 gives
				// "a,,b".
				if (null == o)
					sb.append(sep);
				else
					sb.append(o.toString()).append(sep);
			}
			// Every item is followed by a separator, and types 0 and 1 cut the last one. With [1,
			// 2, 3] and ",": type 0 gives "1,2,3", type 1 ",1,2,3", type 2 "1,2,3,", type 3
			// ",1,2,3,".
			if (iType == 0 || iType == 1)
				// an empty list with type 0 has no trailing separator to cut
				return (sb.length() >= sep.length()) ? sb.substring(0, sb.length()-sep.length()) : sb.toString();
			else
				return sb.toString();
		}
		else
			throw new ParseException("Invalid parameter type");
		
	}
}
