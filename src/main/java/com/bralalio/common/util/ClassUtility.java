/*
 * Loads a class by name through the thread context loader, and falls back to Class.forName.
 */
package com.bralalio.common.util;

/**
 * 类的辅助操作
 */
public class ClassUtility {
	/**
	 * 先用当前线程的ClassLoader装载类，失败时再用Class.forName
	 */
	public static Class loadClass(String className) throws ClassNotFoundException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader != null) {
			try {
				return loader.loadClass(className);
			} catch (ClassNotFoundException e) {
			}
		}
		// This fallback uses the loader of ClassUtility and is also reached when the context
		// loader is null.
		return Class.forName(className);
	}
}
