/*
 * Declares how a connection supplier is set up and used: given a configuration key, it is started,
 * hands out connections, and can be restarted or destroyed.
 */
package com.bralalio.common.database;

import java.sql.Connection;
import java.sql.SQLException;

public interface ConnectionProvider
{

/**
 * 设置配置键
 */
public void setConfigKey(String configKey);

/**
 * 在启用事务时是否使用连接池<b>仅在事务模式下有效</b>
 */
public boolean isPooled();

/**
 * 根据配置获取一个数据库连接
 */
public Connection getConnection()
        throws SQLException;

/**
 * 启动连接提供对象，加载配置等工作
 */
public void start();

/**
 * 重启连接提供对象，清除缓存，重新加载配置等
 */
public void restart();

/**
 * 销毁连接提供对象
 */
public void destroy();
}
