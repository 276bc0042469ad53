/*
 * The common framework's logging interface, offering debug, warn and error, with an optional
 * Throwable on warn and error.
 */
package com.bralalio.common.logging;

/**
 * 框架common的日志接口
 */
public interface Log {
	public boolean isDebugEnabled();

	public void debug(Object message);

	public void warn(Object message);

	public void warn(Object message, Throwable t);

	public void error(Object message);

	public void error(Object message, Throwable t);
}
