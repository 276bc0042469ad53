/*
 * Formats a Date, or each element of a possibly nested List, as text using a SimpleDateFormat
 * pattern. run pops the pattern and then the value, so callers push the value first, and it pushes
 * back one result. A null value or a null pattern gives null rather than an error.
 */
package com.bralalio.common.expression.function.convert;

import com.bralalio.common.expression.ParseException;
import com.bralalio.common.expression.function.Function;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

public class DateToString extends Function {

	public DateToString() {
		numberOfParameters = 2;
	}

	/**
	 * Changes date value to string value with the given format.
	 * String DateToString(Date date, String format)
	 * ex : DateToString(date, format)
	 */
	public void run(Stack inStack) throws ParseException {
		checkStack(inStack);

		// The pattern is on top of the stack because it was the second argument pushed.
		Object format = inStack.pop();
		Object param = inStack.pop(); 
		param = dateToString(param, format);
		inStack.push(param);
	}


	/**
	 * Change date to string.
	 */
	protected Object dateToString(Object src, Object formatStr) throws ParseException {
		if (null == src || null == formatStr) {
			return null;
		}

		if ( (src instanceof Date) && (formatStr instanceof String) ) {
			// A new formatter is built on every call, using the default locale.
			DateFormat df = new SimpleDateFormat(formatStr.toString());

			return df.format((Date)src);
		}

		else if ( (src instanceof List) && (formatStr instanceof String) ) {
			List list = (List)src;
			int n = list.size();
			List result = new ArrayList(n);
			for (int i = 0; i < n; i++) {
				result.add(dateToString(list.get(i), formatStr));
			}
			return result;
		}

		else
			throw new ParseException("Invalid parameter type");
		
	}
}
