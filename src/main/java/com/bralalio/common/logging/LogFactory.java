/*
 * Resolves one LogFactory per configuration key, caches it in a static map and hands out Log
 * objects from it. getFactory tries the cache, then the key named by the "<key>.log.ref" setting,
 * then the class named by "<key>.log.logFactory" loaded through the thread context loader, and
 * last the default class through LogFactory's own loader. Whatever is found is cached under the
 * requested key. release and releaseAll call each cached factory's release and then drop it.
 */
package com.bralalio.common.logging;

import com.bralalio.common.CommonConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class LogFactory {
	public static final String FACTORY_DEFAULT = "com.bralalio.common.logging.impl.LogFactoryImpl";
	/**
	 * Set by getFactory to the key the factory was resolved for, so a factory reached through a
	 * ref alias takes the latest requesting key.
	 */
	protected String configKey;

	protected LogFactory() {
	}

	public abstract Log getInstance(Class clazz) throws LogConfigurationException;

	public abstract Log getInstance(String name) throws LogConfigurationException;

	public abstract void release();

	/**
	 * Maps config key to factory. getFactory, release and releaseAll lock on LogFactory.class.
	 */
	protected static Map factories = new HashMap();

	public static synchronized LogFactory getFactory(String configKey) throws LogConfigurationException {
		// The context loader is fetched even on a cache hit, though only the configured-class
		// branch uses it.
		ClassLoader contextClassLoader = (ClassLoader) AccessController.doPrivileged(new PrivilegedAction() {

			public Object run() {
				return LogFactory.getContextClassLoader();
			}

		});
		LogFactory factory = getCachedFactory(configKey);
		if (factory != null)
			return factory;
		String ref = CommonConfig.getValue(configKey + ".log.ref");
		if (ref != null) {
			// Example: with "a.log.ref" set to "b", the factory for "b" is built or reused and
			// also cached under "a"; the recursive call re-enters this synchronized method on the
			// lock it already holds.
			factory = getCachedFactory(ref);
			if (factory == null)
				factory = getFactory(ref);
		}
		if (factory == null) {
			String factoryClass = CommonConfig.getValue(configKey + ".log.logFactory");
			if (factory == null && factoryClass != null)
				factory = newFactory(factoryClass, contextClassLoader);
		}
		if (factory == null) {
			factory = newFactory(FACTORY_DEFAULT, LogFactory.class.getClassLoader());
		}
		if (factory != null) {
			factory.configKey = configKey;
			cacheFactory(configKey, factory);
		}
		return factory;
	}

	public static Log getLog(String configKey, Class clazz) throws LogConfigurationException {
		return getFactory(configKey).getInstance(clazz);
	}

	public static Log getLog(String configKey, String name) throws LogConfigurationException {
		return getFactory(configKey).getInstance(name);
	}

	public static void release(String configKey) {
		synchronized (LogFactory.class) {
			LogFactory factory = (LogFactory) factories.get(configKey);
			if (factory != null) {
				factory.release();
				factories.remove(configKey);
			}
		}
	}

	public static void releaseAll() {
		synchronized (LogFactory.class) {
			for (Iterator ite = factories.values().iterator(); ite.hasNext();) {
				LogFactory element = (LogFactory) ite.next();
				element.release();
			}

			// Cleared after the loop, since removing entries while iterating values() would break
			// the iterator.
			factories.clear();
		}
	}

	/**
	 * Fetches the thread's context loader by reflection; with no such method it falls back to
	 * LogFactory's loader, and a SecurityException from the call leaves it null.
	 */
	protected static ClassLoader getContextClassLoader() throws LogConfigurationException {
		ClassLoader classLoader = null;
		try {
			Method method = Thread.class.getMethod("getContextClassLoader", null);
			try {
				classLoader = (ClassLoader) method.invoke(Thread.currentThread(), null);
			} catch (IllegalAccessException e) {
				throw new LogConfigurationException("Unexpected IllegalAccessException", e);
			} catch (InvocationTargetException e) {
				if (!(e.getTargetException() instanceof SecurityException))
					throw new LogConfigurationException("Unexpected InvocationTargetException", e.getTargetException());
			}
		} catch (NoSuchMethodException e) {
			classLoader = LogFactory.class.getClassLoader();
		}
		return classLoader;
	}

	/**
	 * A null key gives null without touching the map.
	 */
	private static LogFactory getCachedFactory(String configKey) {
		LogFactory factory = null;
		if (configKey != null)
			factory = (LogFactory) factories.get(configKey);
		return factory;
	}

	private static void cacheFactory(String configKey, LogFactory factory) {
		if (configKey != null && factory != null)
			factories.put(configKey, factory);
	}

	/**
	 * Tries the given loader first; a missing or incompatible class there falls back to
	 * Class.forName unless that loader is LogFactory's own. Failures come back from run as a
	 * LogConfigurationException, because run cannot throw checked exceptions, and are rethrown
	 * outside the privileged block.
	 */
	protected static LogFactory newFactory(String factoryClass, ClassLoader classLoader)
		throws LogConfigurationException {
		Object result = AccessController.doPrivileged(new PrivilegedAction() {

			public Object run() {
				try {
					if (classLoader != null) {
						try {
							return (LogFactory) classLoader.loadClass(factoryClass).newInstance();
						} catch (ClassNotFoundException ex) {
							if (classLoader == LogFactory.class.getClassLoader())
								throw ex;
						} catch (NoClassDefFoundError e) {
							// This Error is not caught by the catch of Exception below, so it
							// leaves run unwrapped.
							if (classLoader == LogFactory.class.getClassLoader())
								throw e;
						} catch (ClassCastException e) {
							if (classLoader == LogFactory.class.getClassLoader())
								throw e;
						}
					}
					return (LogFactory) Class.forName(factoryClass).newInstance();
				} catch (Exception e) {
					return new LogConfigurationException(e);
				}
			}
		});
		if (result instanceof LogConfigurationException)
			throw (LogConfigurationException) result;
		else
			return (LogFactory) result;
	}

}
