package com.bralalio.common.expression.function.string;

import com.bralalio.common.expression.ParseException;
import com.bralalio.common.expression.function.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Title: 将字符串转化为大写
 * Description: 使用Java 函数toUpperCase将字符串转换为大写.
 */
public class Upper extends Function {

	/**
	 * Constructor.
	 */
	public Upper() {
		numberOfParameters = 1;
	}

	public void run(Stack stack) throws ParseException {
		checkStack(stack);
		stack.push(upper(stack.pop()));
	}



	/**
	 * @param src a string or a list of values to convert
	 * @return the upper-case value, or a list of upper-case values
	 */
	public Object upper(Object src) throws ParseException {
		if (src == null) 
			return null;
		if (src instanceof String) 
			return src.toString().toUpperCase();
		if (src instanceof List) {
			List l = (List) src;
			int n = l.size();
			List t = new ArrayList(n);
			// Converts element by element. Null stays null, nested lists recurse, and other types
			// throw ParseException.
			for (int i = 0; i < n; i++) {
				t.add(this.upper(l.get(i)));
			}
			return t;
		}else{
			throw new ParseException("Invalid parameter type");
		}
	}
}
