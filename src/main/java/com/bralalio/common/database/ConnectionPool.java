/*
 * Builds a commons-dbcp2 BasicDataSource from the given settings and starts it eagerly, so
 * connection failures show up in the constructor as IOException instead of on first use.
 * getConnection borrows from the pool and destroy closes the whole pool.
 */
package com.bralalio.common.database;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.time.Duration;

import org.apache.commons.dbcp2.BasicDataSource;

/**
 * 数据库连接池，由commons-dbcp2的BasicDataSource管理连接
 */
public class ConnectionPool {
	private BasicDataSource dataSource;

	/**
	 * 建立连接池并打开最少连接数个连接，失败时抛出IOException
	 *
	 * @param connectionTimeout 池中连接可以存活的天数
	 * @param mysqlUseUnicode   为true时连接属性加上useUnicode=true和characterEncoding=encoding
	 */
	public ConnectionPool(String driver, String serverURL, String username, String password,
			int minConnections, int maxConnections, double connectionTimeout,
			boolean mysqlUseUnicode, String encoding) throws IOException {
		dataSource = new BasicDataSource();
		dataSource.setDriverClassName(driver);
		dataSource.setUrl(serverURL);
		dataSource.setUsername(username);
		dataSource.setPassword(password);
		dataSource.setInitialSize(minConnections);
		dataSource.setMinIdle(minConnections);
		dataSource.setMaxTotal(maxConnections);
		// Converts days to milliseconds. For example, 0.5 days gives 0.5 × 86,400,000 = 43,200,000
		// ms.
		dataSource.setMaxConn(Duration.ofMillis((long) (connectionTimeout * 24 * 60 * 60 * 1000)));
		if (mysqlUseUnicode) {
			dataSource.addConnectionProperty("useUnicode", "true");
			dataSource.addConnectionProperty("characterEncoding", encoding);
		}
		try {
			dataSource.start();
		} catch (SQLException e) {
			// The SQLException is kept as the cause.
			throw new IOException("Can not create connection pool for " + serverURL, e);
		}
	}

	public Connection getConnection() throws SQLException {
		return dataSource.getConnection();
	}

	public void destroy() throws SQLException {
		dataSource.close();
	}
}
