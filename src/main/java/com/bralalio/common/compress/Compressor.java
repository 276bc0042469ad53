package com.bralalio.common.compress;

import java.io.File;
import java.io.IOException;

/**
 * Extracts one archive file into a directory; CompressorFactory picks an implementation by file
 * type.
 */
public interface Compressor {

 /**
  * 返回解压器的名称
  *
  * @return
  */
 String getName();

 /**
  * 返回这个解压器支持的压缩类型
  *
  * @return
  */
 String[] getSuportedTypes();

 /**
  * 封装相同接口的不同实现的的解压方法
  *
  * @param src
  * @param dest
  * @throws IOException
  */
 void extract(File src, File dest) throws IOException;
}
