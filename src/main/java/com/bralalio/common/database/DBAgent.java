/*
 * Runs SQL through a connection from the ConnectionManager registered for configKey. The
 * connection and a scroll-insensitive, read-only statement are opened on the first execute and
 * reused by later calls until close. Each execute stores either a result set or an update count
 * for the getters.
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
 * 执行一条SQL语句，查询结果是可滚动的结果集
 */
public class DBAgent {
	private static Log log = LogFactory.getLog(Constants.COMMON_CONFIGKEY, DBAgent.class);

	protected String configKey;
	protected Connection conn;
	protected Statement stmt;
	protected ResultSet queryResult;
	protected int updateResult = -1;

	public DBAgent(String configKey) {
		this.configKey = configKey;
	}

	/**
	 * 执行查询或更新语句，出错时只记录日志
	 */
	public void execute(String sql) {
		try {
			if (conn == null)
				conn = ConnectionManagerFactory.getInstance().getConnectionManager(configKey).getConnection();
			if (stmt == null)
				stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// Both results are reset first, so after a failed statement getQueryResult is null and
			// getUpdateResult is -1.
			queryResult = null;
			updateResult = -1;
			// Executing again on the same Statement closes that statement's previous ResultSet, as
			// JDBC requires, so results must be read before the next execute.
			if (stmt.execute(sql))
				queryResult = stmt.getResultSet();
			else
				updateResult = stmt.getUpdateCount();
		} catch (SQLException e) {
			log.error("SQL:" + sql, e);
		}
	}

	public ResultSet getQueryResult() {
		return queryResult;
	}

	public int getUpdateResult() {
		return updateResult;
	}

	/**
	 * 关闭结果集、语句和连接
	 */
	public void close() {
		try {
			if (queryResult != null)
				queryResult.close();
			if (stmt != null)
				stmt.close();
			if (conn != null)
				conn.close();
		} catch (SQLException e) {
			log.warn("close resultset or statment failed!", e);
		}
		queryResult = null;
		stmt = null;
		// With the fields cleared, a later execute opens a fresh connection.
		conn = null;
	}
}
