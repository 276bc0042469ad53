/*
 * A named zip entry type from this package, created by ZipInputStream.
 */
package com.bralalio.common.zip;

/**
 * zip文件中的一项，由ZipInputStream.getNextEntry()返回
 */
public class ZipEntry extends java.util.zip.ZipEntry {
	public ZipEntry(String name) {
		super(name);
	}
}
