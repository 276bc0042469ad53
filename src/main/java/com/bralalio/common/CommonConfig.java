/*
 * Reads common.properties from the classpath on first use and answers key lookups from that one
 * shared Properties object afterwards. getValue and getValues both go through the synchronized
 * load, so concurrent first calls still read the file only once.
 */
package com.bralalio.common;

import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * <p>标题: 框架common配置</p>
 * <p>描述: 从classpath读取配置文件common.properties，只读一次</p>
 */
public class CommonConfig {
	public static final String CONFIG_FILE = "common.properties";

	private static Properties properties = null;

	/**
	 * 取得配置值，不存在时返回null
	 */
	public static String getValue(String key) {
		return load().getProperty(key);
	}

	/**
	 * 取得以","隔开的多个配置值，不存在时返回空数组
	 */
	public static String[] getValues(String key) {
		String value = getValue(key);
		if (value == null)
			return new String[0];
		// Commas only separate values, and empty pieces are dropped, so "a, ,b" gives ["a", "",
		// "b"] after trimming while "a,,b" gives ["a", "b"].
		StringTokenizer st = new StringTokenizer(value, ",");
		String[] values = new String[st.countTokens()];
		for (int i = 0; i < values.length; i++)
			values[i] = st.nextToken().trim();
		return values;
	}

	// LogFactory reads this class, so errors go to System.err, not to a Log.
	private static synchronized Properties load() {
		if (properties != null)
			return properties;
		// The field is assigned before reading, so a missing or unreadable file leaves an empty
		// Properties that later calls keep returning; load never retries.
		properties = new Properties();
		// The thread context loader is tried first; the loader of this class is the fallback.
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(CONFIG_FILE);
		if (in == null)
			in = CommonConfig.class.getClassLoader().getResourceAsStream(CONFIG_FILE);
		if (in == null) {
			System.err.println("配置文件" + CONFIG_FILE + "不存在！");
			return properties;
		}
		try {
			properties.load(in);
			in.close();
		} catch (Exception e) {
			System.err.println("配置文件" + CONFIG_FILE + "读取错误！");
			e.printStackTrace();
		}
		return properties;
	}
}
