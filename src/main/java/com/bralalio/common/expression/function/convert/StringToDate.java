package com.bralalio.common.expression.function.convert;

import com.bralalio.common.expression.ParseException;
import com.bralalio.common.expression.function.Function;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

public class StringToDate extends Function {

	public StringToDate() {
		numberOfParameters = 2;
	}

	/**
	 * Changes string vlaue to date using the given format.
	 * Date StringToDate(String date, String format)
	 * ex : StringToDate("2005-04-27", "yyyy-MM-dd")
	 * Returns null when either param value is null.
	 */
	public void run(Stack inStack) throws ParseException {
		checkStack(inStack);

		// The format is popped before the date text because it was pushed last.
		Object format = inStack.pop();
		Object param = inStack.pop();
		param = stringToDate(param, format);
		inStack.push(param);
	}


	/**
	 * Changes string vlaue to date using the given format.
	 */
	public Object stringToDate(Object src, Object formatStr)
	throws ParseException {
		if (null == src || null == formatStr) {
			return null;
		}

		if ((src instanceof String) && (formatStr instanceof String)) {
			String str = src.toString();
			String format = formatStr.toString();
			// A new SimpleDateFormat per call, as it is not thread-safe. By default it is lenient,
			// so out-of-range fields roll over into the next unit.
			DateFormat df = new SimpleDateFormat(format);

			try {
				// parse reads from the start and may ignore trailing text. It fails only when no
				// date can be read at the beginning.
				Date date = df.parse(str);
				return date;
			} catch (java.text.ParseException e) {
				// The library exception's detail is dropped; only this message reaches the caller.
				throw new ParseException("Date format error");
			}
		}

		else if ( (src instanceof List) && (formatStr instanceof String) ) {
			List list = (List)src;
			int n = list.size();
			List result = new ArrayList(n);
			for (int i = 0; i < n; i++) {
				result.add(stringToDate(list.get(i), formatStr));
			}
			return result;
		}

		else
			throw new ParseException("Invalid parameter type");
		
	}
}
