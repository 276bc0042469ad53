/*
 * Creates logs backed by log4j. It caches one Log4JLog wrapper per logger name in a synchronized
 * map, so repeated lookups return the same wrapper until release clears the cache. Log4JLog passes
 * every call straight to its log4j Logger.
 */
package com.bralalio.common.logging.impl;

import com.bralalio.common.logging.Log;
import com.bralalio.common.logging.LogConfigurationException;
import com.bralalio.common.logging.LogFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 缺省的日志工厂，每个名称一个Log，交给log4j的Logger输出
 */
public class LogFactoryImpl extends LogFactory {
	private Map instances = new HashMap();

	public LogFactoryImpl() {
	}

	public Log getInstance(Class clazz) throws LogConfigurationException {
		// A class is looked up by its fully qualified name, so it shares its entry with that name
		// given as a string.
		return getInstance(clazz.getName());
	}

	public synchronized Log getInstance(String name) throws LogConfigurationException {
		Log log = (Log) instances.get(name);
		if (log == null) {
			log = new Log4JLog(Logger.getLogger(name));
			instances.put(name, log);
		}
		return log;
	}

	public synchronized void release() {
		instances.clear();
	}

	static class Log4JLog implements Log {
		private Logger logger;

		Log4JLog(Logger logger) {
			this.logger = logger;
		}

		public boolean isDebugEnabled() {
			return logger.isDebugEnabled();
		}

		public void debug(Object message) {
			logger.debug(message);
		}

		public void warn(Object message) {
			logger.warn(message);
		}

		public void warn(Object message, Throwable t) {
			logger.warn(message, t);
		}

		public void error(Object message) {
			logger.error(message);
		}

		public void error(Object message, Throwable t) {
			logger.error(message, t);
		}
	}
}
