/*
 * Makes every number a boxed Double holding the given value.
 */
package com.bralalio.common.expression.type;

/**
 * Title: 创建Double对象
 */
public class DoubleNumberFactory implements NumberFactory {

	public Object createNumber(double value) {
		return new Double(value);
	}

}
