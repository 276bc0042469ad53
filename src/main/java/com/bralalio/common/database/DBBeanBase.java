/*
 * A base class for database beans that opens its connection and a scroll-insensitive, read-only
 * statement in the constructor, using the manager for configKey. In transaction mode, close
 * commits through the manager instead of closing the connection directly.
 */
package com.bralalio.common.database;

import com.bralalio.common.logging.Log;
import com.bralalio.common.logging.LogFactory;
import com.bralalio.common.util.Constants;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 数据库Bean的基类：持有一个连接和一个可滚动的语句
 */
public class DBBeanBase {
	protected static Log log = LogFactory.getLog(Constants.COMMON_CONFIGKEY, DBBeanBase.class);

	protected ConnectionManager cm;
	protected boolean transaction;
	protected Connection conn;
	protected Statement statm;
	protected ResultSet resultset;
	protected DBResult dbResult;
	protected String strSql;
	protected int resultcolumns;
	protected int resultrows;

	/**
	 * @param transaction 为true时使用事务连接，close时提交
	 */
	public DBBeanBase(String configKey, boolean transaction) {
		this.transaction = transaction;
		cm = ConnectionManagerFactory.getInstance().getConnectionManager(configKey);
		try {
			// If this fails, the error is only logged and conn and statm may be left null.
			conn = transaction ? cm.getTransactionConnection() : cm.getConnection();
			statm = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		} catch (SQLException e) {
			log.error("Error in DBBeanBase ", e);
		}
	}

	public DBResult getDBResult() {
		return dbResult;
	}

	/**
	 * 关闭结果集、语句和连接
	 */
	public void close() {
		try {
			if (resultset != null)
				resultset.close();
			if (statm != null)
				statm.close();
			// A transaction connection is not closed here, because closeTransactionConnection
			// below commits and then closes it.
			if (conn != null && !transaction)
				conn.close();
		} catch (SQLException e) {
			log.warn("close resultset or statment failed!", e);
		}
		if (transaction)
			cm.closeTransactionConnection(conn, false);
		resultset = null;
		statm = null;
		conn = null;
	}
}
