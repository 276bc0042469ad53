/*
 * Reads one request parameter and returns "" when it is absent, so a missing parameter and an
 * empty one look the same.
 */
package com.bralalio.common.web;

import javax.servlet.http.HttpServletRequest;

/**
 * 读取请求参数
 */
public class ParamInit {
	/**
	 * 返回参数的值，参数不存在时返回""
	 */
	public static String getString(HttpServletRequest request, String name) {
		String value = request.getParameter(name);
		return value == null ? "" : value;
	}
}
