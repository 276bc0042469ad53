/*
 * An unchecked exception for failures while configuring or creating a log factory.
 */
package com.bralalio.common.logging;

/**
 * 日志工厂配置或创建失败时抛出
 */
public class LogConfigurationException extends RuntimeException {
	public LogConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}

	public LogConfigurationException(Throwable cause) {
		super(cause);
	}
}
