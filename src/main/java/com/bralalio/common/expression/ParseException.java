/*
 * Checked exception that carries only a detail message, with no cause attached.
 */
package com.bralalio.common.expression;

/**
 * 表达式函数参数错误时抛出
 */
public class ParseException extends Exception {
	public ParseException(String message) {
		super(message);
	}
}
