/*
 * Wraps one DefaultConnectionProvider per configuration key, started in the constructor. It hands
 * out plain connections and transaction connections, and it lazily caches the DatabaseType that it
 * reads from one connection.
 */
package com.bralalio.common.database;

import com.bralalio.common.logging.Log;
import com.bralalio.common.logging.LogFactory;
import com.bralalio.common.util.Constants;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 一个配置键的数据库连接管理器，连接由DefaultConnectionProvider提供
 */
public class ConnectionManager {
	private static Log log = LogFactory.getLog(Constants.COMMON_CONFIGKEY, ConnectionManager.class);

	private ConnectionProvider connectionProvider;
	private DatabaseType databaseType;

	public ConnectionManager(String configKey) {
		connectionProvider = new DefaultConnectionProvider();
		connectionProvider.setConfigKey(configKey);
		connectionProvider.start();
	}

	/**
	 * 取得一个数据库连接，用完后调用方关闭
	 */
	public Connection getConnection() throws SQLException {
		return connectionProvider.getConnection();
	}

	/**
	 * 取得一个关闭了自动提交的连接，用完后调用closeTransactionConnection
	 */
	public Connection getTransactionConnection() throws SQLException {
		Connection con = getConnection();
		con.setAutoCommit(false);
		return con;
	}

	/**
	 * abort为true时回滚，否则提交，然后交还连接
	 */
	public void closeTransactionConnection(Connection con, boolean abort) {
		if (con == null)
			return;
		try {
			if (abort)
				con.rollback();
			else
				con.commit();
		} catch (SQLException e) {
			log.error("", e);
		}
		try {
			con.setAutoCommit(true);
			con.close();
		} catch (SQLException e) {
			log.error("", e);
		}
	}

	/**
	 * 第一次调用时从一个连接读出数据库类型
	 */
	public synchronized DatabaseType getDatabaseType() {
		// On an SQLException databaseType stays null, so this returns null and the next call tries
		// again.
		if (databaseType == null) {
			Connection con = null;
			try {
				con = getConnection();
				databaseType = new DatabaseType(con);
			} catch (SQLException e) {
				log.error("", e);
			} finally {
				try {
					if (con != null)
						con.close();
				} catch (SQLException e) {
					log.error("", e);
				}
			}
		}
		return databaseType;
	}
}
