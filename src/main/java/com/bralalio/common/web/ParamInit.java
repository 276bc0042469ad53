package com.bralalio.common.web;

import javax.servlet.http.HttpServletRequest;

/**
 * 读取请求参数，转义写入页面的字符串
 */
public class ParamInit {
	/**
	 * 返回参数的值，参数不存在时返回""
	 */
	public static String getString(HttpServletRequest request, String name) {
		String value = request.getParameter(name);
		return value == null ? "" : value;
	}

	/**
	 * 转义写入 HTML 属性或文本的字符串
	 */
	static String escapeHtml(String s) {
		StringBuffer sb = new StringBuffer(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
