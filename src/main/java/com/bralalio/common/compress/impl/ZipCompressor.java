/*
 * Unpacks a zip-format archive, which here also covers jar, ear and war, into a target directory.
 * Each file entry is written through one ZipInputStream, and parent directories are created on
 * demand.
 */
package com.bralalio.common.compress.impl;

import com.bralalio.common.compress.Compressor;
import com.bralalio.common.util.IOUtility;
import com.bralalio.common.zip.ZipEntry;
import com.bralalio.common.zip.ZipInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ZipCompressor implements Compressor {

/**
 * 返回解压器的名称
 *
 * @return
 */
public String getName() {
    return "Zip文件解压器";
}

/**
 * 返回这个解压器支持的压缩类型
 *
 * @return
 */
public String[] getSuportedTypes() {
    return new String[]{".zip", ".jar", ".ear", ".war"};
}

/**
 * 封装相同接口的不同实现的的解压方法
 *
 * @param src
 * @param dest
 * @throws IOException
 */
public void extract(File src, File dest)
        throws IOException {
    InputStream zipStream = new FileInputStream(src);
    ZipInputStream zis = new ZipInputStream(zipStream);
    ZipEntry entry;
    // The trailing separator makes the prefix test exact: with target /tmp/out, the entry
    // "../out2/a" resolves to /tmp/out2/a and fails, since it lacks "/tmp/out/".
    String destPath = dest.getCanonicalPath() + File.separator;
    // directory entries are skipped; parent directories are created for each file
    try {
        while ((entry = zis.getNextEntry()) != null) {
            if (!entry.isDirectory()) {
                File newFile = new File(dest, entry.getName());
                // reject entries that would be written outside the target directory
                if (!newFile.getCanonicalPath().startsWith(destPath)) {
                    zis.close();
                    throw new IOException("Entry '" + entry.getName() + "' is outside of the target directory");
                }
                File newParentFile = newFile.getParentFile();
                if (!newParentFile.exists()) newParentFile.mkdirs();
                // Each output file is closed in finally even when copying fails, then closeEntry
                // moves the stream on to the next entry.
                FileOutputStream fos = new FileOutputStream(newFile);
                try {
                    IOUtility.copy(zis, fos);
                } finally {
                    fos.close();
                }
            }
            zis.closeEntry();
        }
    } finally {
        // The archive stream is closed on every exit, including an exception from an entry.
        zis.close();
    }
}
}
