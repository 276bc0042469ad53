package com.bralalio.common.util;

/**
 * 框架common的常量
 */
public class Constants {
	/**
	 * 框架common自身的配置键
	 */
	public static final String COMMON_CONFIGKEY = "common";
}
