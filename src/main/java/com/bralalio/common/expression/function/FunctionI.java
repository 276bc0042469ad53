package com.bralalio.common.expression.function;

import com.bralalio.common.expression.ParseException;

import java.util.Stack;

/**
 * The implementations here pop their arguments, last argument first, and push exactly one result.
 */
public interface FunctionI {

	/**
	 * Runs this function with the given stack.
	 */
	public void run(Stack inStack) throws ParseException;


	/**
	 * Gets the number of parameters this function accepts.
	 */
	public int getNumberOfParameters();


	/**
	 * Sets the current number of parameters for a function.
	 */
	public void setCurNumberOfParameters(int n);
}
