/*
 * Reads zip streams and returns this package's ZipEntry type.
 */
package com.bralalio.common.zip;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读取zip格式的输入流，逐项返回本包的ZipEntry
 */
public class ZipInputStream extends java.util.zip.ZipInputStream {
	public ZipInputStream(InputStream in) {
		super(in);
	}

	public ZipEntry getNextEntry() throws IOException {
		// The cast holds because createZipEntry below builds every entry, and at the end of the
		// stream null passes through it.
		return (ZipEntry) super.getNextEntry();
	}

	protected java.util.zip.ZipEntry createZipEntry(String name) {
		return new ZipEntry(name);
	}
}
