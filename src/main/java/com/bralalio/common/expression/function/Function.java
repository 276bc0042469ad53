package com.bralalio.common.expression.function;

import com.bralalio.common.expression.ParseException;

import java.util.Stack;

abstract public class Function implements FunctionI {

	/**
	 * Fixed argument count; each subclass sets it in its constructor, and getNumberOfParameters
	 * reports it.
	 */
	protected int numberOfParameters = 0;

	protected int curNumberOfParameters = 0;

	/**
	 * Checks stack.
	 */
	protected void checkStack(Stack inStack) throws ParseException {
		// Only a null stack is rejected; popping an empty stack later in run throws
		// EmptyStackException.
		if (null == inStack) {
			throw new ParseException("Stack argument null");
		}
	}


	/**
	 * Runs function.
	 */
	abstract public void run(Stack inStack) throws ParseException;


	/**
	 * Returns the number of parameters.
	 */
	public int getNumberOfParameters() {
		return numberOfParameters;
	}


	/**
	 * Sets the current number of parameters for a function.
	 */
	public void setCurNumberOfParameters(int n) {
		curNumberOfParameters = n;
	}
}
