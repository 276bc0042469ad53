package com.bralalio.common.expression.function.convert;

import com.bralalio.common.expression.ParseException;
import com.bralalio.common.expression.function.Function;

import java.util.Date;
import java.util.Stack;

public class Now extends Function {

	public Now() {
		numberOfParameters = 0;
	}

	/**
	 * Retuns current time.
	 * Returns Date Now()
	 * ex : Now()
	 * Represents java new Date(System.currentTimeMillis())
	 */
	public void run(Stack inStack) throws ParseException {
		checkStack(inStack);

		// Pops nothing, matching the zero declared parameters, and pushes the time of evaluation.
		inStack.push(new Date(System.currentTimeMillis()));
	}
}
