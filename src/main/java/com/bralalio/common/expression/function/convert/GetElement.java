/*
 * Looks up one element of a List by position. run pops the index, then the list, and pushes back
 * the element, or null when either argument is null or the position is out of range.
 */
package com.bralalio.common.expression.function.convert;

import com.bralalio.common.expression.ParseException;
import com.bralalio.common.expression.function.Function;

import java.util.List;
import java.util.Stack;

public class GetElement extends Function {

	public GetElement() {
		numberOfParameters = 2;
	}

	/**
	 * Gets element from list.
	 * NPLValue GetElement([NPLValue list], int index)
	 */
	public void run(Stack inStack) throws ParseException {
		checkStack(inStack);

		Object index = inStack.pop();
		Object param = inStack.pop();
		param = getElement(param, index);
		inStack.push(param);
	}


	/**
	 * Gets element from list.
	 */
	protected Object getElement(Object src, Object index)
	throws ParseException {
		if (null == src || null == index) {
			return null;
		}

		if ((src instanceof List) && (index instanceof Number) ) {
			List list = (List)src;
			try {
				// intValue truncates a fractional index, so 1.9 reads element 1; a negative or
				// too-large index is caught below and gives null.
				return list.get(((Number)index).intValue());
			}
			catch (Exception e) {
				return null;
			}
		}
		else
			throw new ParseException("Invalid parameter type");
		
	}
}
