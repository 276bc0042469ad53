/*
 * URL-encodes a string as UTF-8, so a space becomes "+".
 */
package com.bralalio.common.util;

import java.io.UnsupportedEncodingException;

/**
 * 以UTF-8编码URL参数
 */
public class URLEncoder {
	public static String encode(String s) {
		try {
			return java.net.URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException(e.getMessage());
		}
	}
}
