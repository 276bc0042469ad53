package com.bralalio.common.expression.type;

/**
 * Title: Number 工厂类
 */
public interface NumberFactory {

	/**
	 * Implementations choose the boxed type that represents a numeric value.
	 */
	public Object createNumber(double value);

}
