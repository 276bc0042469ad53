/*
 * Runs external programs through Ant's Execute, with this package's handler and watchdog types.
 */
package com.bralalio.common.execute;

/**
 * 运行外部程序
 */
public class Execute extends org.apache.tools.ant.taskdefs.Execute {
	public Execute(ExecuteStreamHandler streamHandler, ExecuteWatchdog watchdog) {
		super(streamHandler, watchdog);
	}
}
