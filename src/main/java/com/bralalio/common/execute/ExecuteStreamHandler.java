package com.bralalio.common.execute;

/**
 * 处理外部程序的输入、输出和错误流
 */
public interface ExecuteStreamHandler extends org.apache.tools.ant.taskdefs.ExecuteStreamHandler {
}
