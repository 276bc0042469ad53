package com.bralalio.common.execute;

/**
 * 外部程序的命令行：可执行文件加参数
 */
public class Commandline extends org.apache.tools.ant.types.Commandline {
}
