/*
 * Feeds an external program's output into the common log. The first stream given to
 * PumpStreamHandler takes stdout and the second takes stderr. Each LogOutputStream collects bytes
 * into lines and logs every line, at debug or warn depending on its flag.
 */
package com.bralalio.common.execute;

import com.bralalio.common.logging.Log;
import com.bralalio.common.logging.LogFactory;
import com.bralalio.common.util.Constants;

import org.apache.tools.ant.taskdefs.PumpStreamHandler;
import org.apache.tools.ant.util.LineOrientedOutputStream;

/**
 * 把外部程序的输出逐行写入debug日志，错误输出逐行写入warn日志
 */
public class LogStreamHandler extends PumpStreamHandler implements ExecuteStreamHandler {
	private static final Log log = LogFactory.getLog(Constants.COMMON_CONFIGKEY, LogStreamHandler.class);

	public LogStreamHandler() {
		super(new LogOutputStream(false), new LogOutputStream(true));
	}

	static class LogOutputStream extends LineOrientedOutputStream {
		private boolean error;

		LogOutputStream(boolean error) {
			this.error = error;
		}

		protected void processLine(String line) {
			if (error)
				log.warn(line);
			else
				log.debug(line);
		}
	}
}
