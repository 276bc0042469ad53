/*
 * Wraps Ant's ExecuteWatchdog with a timeout in milliseconds.
 */
package com.bralalio.common.execute;

/**
 * 外部程序运行超过timeout(ms)后将其结束
 */
public class ExecuteWatchdog extends org.apache.tools.ant.taskdefs.ExecuteWatchdog {
	public ExecuteWatchdog(long timeout) {
		super(timeout);
	}
}
