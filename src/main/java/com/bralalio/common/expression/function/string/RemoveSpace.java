package com.bralalio.common.expression.function.string;

import com.bralalio.common.expression.ParseException;
import com.bralalio.common.expression.function.Function;

import java.util.Stack;

public class RemoveSpace extends Function {

	public RemoveSpace() {
		numberOfParameters = 1;
	}

	/**
	 * Removes all of the spaces in a string.
	 */
	public void run(Stack inStack) throws ParseException {
		checkStack(inStack);

		inStack.push(removeSpace(inStack.pop()));
	}


	/**
	 * Removes all of empty spaces in a string.
	 */
	public Object removeSpace(Object src) throws ParseException {
		// Null returns null. Otherwise Replace handles strings and lists, and any other type
		// throws ParseException.
		if (null == src)
			return null;

		Replace rp = new Replace();
		// Two passes, one per literal. Other whitespace such as tabs is kept.
		return rp.replace(rp.replace(src, " ", ""), "　", "");
	}
}
