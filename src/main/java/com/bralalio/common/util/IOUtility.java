/*
 * Copies a stream in chunks of up to 4096 bytes. Neither stream is flushed or closed.
 */
package com.bralalio.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 输入输出的辅助操作
 */
public class IOUtility {
	/**
	 * 把输入流的内容全部写到输出流，两个流都不关闭
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
	}
}
