/*
 * Builds and runs a connection pool from settings read out of CommonConfig, under keys that start
 * with the config key. setConfigKey must come before start(). start() reads the settings and
 * creates the pool while holding initLock. getConnection() passes calls on to that pool, and
 * destroy() closes the pool and clears it. restart() runs destroy() and then loads the settings
 * again and starts a new pool, so changes to the configuration take effect without building a new
 * provider.
 */
package com.bralalio.common.database;

import com.bralalio.common.CommonConfig;
import com.bralalio.common.logging.Log;
import com.bralalio.common.logging.LogFactory;
import com.bralalio.common.util.Constants;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

public class DefaultConnectionProvider implements ConnectionProvider {

  // region -- members

  protected static Log log = LogFactory.getLog(Constants.COMMON_CONFIGKEY,DefaultConnectionProvider.class);

  /**
   * 数据库连接池，用于获取数据库的连接。
   */
  private ConnectionPool connectionPool = null;

  /**
   * 配置信息的key。
   */
  private String configKey = null;

  /**
   * 连接池配置参数。
   */
  private String driver;
  private String serverURL;
  private String username;
  private String password;
  /**
   * The pool sizes and the timeout keep these defaults when their keys are absent. They also keep
   * the defaults when parsing stops before reaching them.
   */
  private int minConnections = 3;
  private int maxConnections = 10;
  private double connectionTimeout = .5;
  private boolean mysqlUseUnicode;
  private String encoding;

  /**
   * 资源锁。
   */
  private Object initLock = new Object();

  // endregion

  // region -- accessors

  public void setConfigKey(String configKey) {
    this.configKey = configKey;
  }

  // endregion

  // region logic methods

  /**
   * @see com.bralalio.common.database.ConnectionProvider#isPooled()
   */
  public boolean isPooled() {
    return true;
  }

  /**
   * @see com.bralalio.common.database.ConnectionProvider#getConnection()
   */
  public Connection getConnection() throws SQLException {
    // Returns null instead of throwing when start() has not run or pool creation failed, so
    // callers must handle a null connection.
    // The field is read once, because destroy() may clear it at any time.
    ConnectionPool pool = connectionPool;
    if (pool == null) {
      // Reading the field again under the lock waits for any start() that is still building the
      // pool, and then uses the result it assigned.
      synchronized (initLock) {
        pool = connectionPool;
        if (pool == null) {
          log.error("Warning: DbConnectionDefaultPool.getConnection() was called before the internal pool has been initialized.");
          return null;
        }
      }
    }
    return pool.getConnection();
  }

  /**
   * @see com.bralalio.common.database.ConnectionProvider#start()
   */
  public void start() {
    // Load configuration from configKey
    loadProperties();

    // Create our connection pool
    synchronized (initLock) {
      try {
        // If the pool constructor throws IOException, the error is only logged and the field keeps
        // its earlier value, which is null on a first start.
        connectionPool = new ConnectionPool(driver, serverURL, username, password, minConnections,
                maxConnections, connectionTimeout,mysqlUseUnicode,encoding);
      }
      catch (IOException ioe) {
        log.error("",ioe);
      }
    }
  }

  /**
   * @see com.bralalio.common.database.ConnectionProvider#restart()
   */
  public void restart() {
    // unload properties and close all connections
    destroy();
    // reload properties and start up again
    loadProperties();
    // start() loads the properties again itself, so the settings are read twice on a restart.
    start();
  }

  /**
   * @see com.bralalio.common.database.ConnectionProvider#destroy()
   */
  public void destroy() {
    // Dump the connection pool
    if (connectionPool != null) {
      try {
        // A failure while closing is logged and not thrown. The field below is cleared anyway, so
        // later getConnection() calls return null.
        connectionPool.destroy();
      }
      catch (Exception ignored) {
        log.error("",ignored);
      }
    }
    connectionPool = null;
  }

  public void finalize() {
    destroy();
  }

  // endregion

  // region -- getters and private methods

  public String getDriver() {
	    return driver;
  }
  
  public String getServerURL() {
	    return serverURL;
  }
  
  public String getUsername() {
	    return username;
  }
  
  public String getPassword() {
	    return password;
  }
  
  public int getMinConnections() {
	    return minConnections;
  }
  
  public int getMaxConnections() {
	    return maxConnections;
  }
  
  public double getConnectionTimeout() {
	    return connectionTimeout;
  }
  
  public boolean isMysqlUseUnicode() {
	    return mysqlUseUnicode;
  }
  /**
   * Loads connection pool properties using the config key.
   */
  private void loadProperties() {
    // Every key is the config key followed by a fixed suffix. For example, the key "app" reads
    // "app.database.defaultProvider.driver".
    driver =
            CommonConfig.getValue(configKey + ".database.defaultProvider.driver");
    serverURL =
            CommonConfig.getValue(configKey + ".database.defaultProvider.serverURL");
    username =
            CommonConfig.getValue(configKey + ".database.defaultProvider.username");
    password =
            CommonConfig.getValue(configKey + ".database.defaultProvider.password");
    String minConS =
            CommonConfig.getValue(configKey + ".database.defaultProvider.minConnections");
    String maxConS =
            CommonConfig.getValue(configKey + ".database.defaultProvider.maxConnections");
    String conTimeoutS =
            CommonConfig.getValue(configKey + ".database.defaultProvider.connectionTimeout");
    // Boolean.valueOf gives true only for "true", ignoring case. A missing or different value
    // turns Unicode off.
    mysqlUseUnicode=Boolean.valueOf((CommonConfig.getValue(configKey+".database.mysql.useUnicode"))).booleanValue();
    encoding=CommonConfig.getValue(configKey+".database.mysql.characterEncoding");
    
    // All three numbers are parsed inside one try block. For example, with minConnections "5" and
    // maxConnections "x", the minimum becomes 5, the maximum keeps its old value and the timeout
    // is never parsed.
    try {
      if (minConS != null) {
        minConnections = Integer.parseInt(minConS);
      }
      if (maxConS != null) {
        maxConnections = Integer.parseInt(maxConS);
      }
      if (conTimeoutS != null) {
        connectionTimeout = Double.parseDouble(conTimeoutS);
      }
    }
    catch (Exception nfe) {
      log.error("Error: could not parse default pool properties. Make sure the values exist and are correct.",nfe);
      nfe.printStackTrace();
    }
  }

  // endregion

}
