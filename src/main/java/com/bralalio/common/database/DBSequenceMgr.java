/*
 * Hands out unique numeric IDs for one table name, taking them from blocks reserved in the
 * COMMON_SQUENCE table, so the database is hit once per block rather than once per ID.
 * nextUniqueID serves IDs from the in-memory range and calls getNextBlock when it runs out.
 * getNextBlock creates the table if it is absent, inserts or advances the row for the table name
 * on a transaction connection, and tries up to five times. Advancing uses an update that matches
 * the old value, so an instance whose read value another instance has already advanced updates no
 * row and retries.
 */
package com.bralalio.common.database;

import com.bralalio.common.CommonConfig;
import com.bralalio.common.logging.Log;
import com.bralalio.common.logging.LogFactory;
import com.bralalio.common.util.Constants;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DBSequenceMgr extends SequenceMgr {

    private static final Log log = LogFactory.getLog(Constants.COMMON_CONFIGKEY, DBSequenceMgr.class);

    private static final String LOAD_ID =
            "SELECT ID FROM COMMON_SQUENCE WHERE TABLE_NAME=?";
    /**
     * The ID=? condition makes the update apply only if the stored value is still the one just
     * read.
     */
    private static final String UPDATE_ID =
            "UPDATE COMMON_SQUENCE SET ID=? WHERE TABLE_NAME=? AND ID=?";
    private static final String INSERT_ID =
            "INSERT INTO COMMON_SQUENCE (TABLE_NAME, ID) values(?, ?)";
    private static final String CREATETABLE =
            "CREATE TABLE COMMON_SQUENCE (ID INT, TABLE_NAME VARCHAR(64))";

    private static final String CREATETABLE_SQLSERVER =
            "CREATE TABLE DBO.COMMON_SQUENCE (ID INT, TABLE_NAME VARCHAR(64))";

    private static final long DEFAULT_STARTID = 1;
    private static final int DEFAULT_BLOCKSIZE = 10;

    /**
     * currentID is the next ID to hand out and maxID the first one past the reserved block; both
     * start at 0, so the first call reserves a block.
     */
    private long currentID;
    private long maxID;
    private int blockSize;

    public DBSequenceMgr(String configKey, String tableName, ConnectionManager cm) {
        super(configKey, tableName, cm);
        // The key is the config key plus a fixed suffix, e.g.
        // "db1.database.sequenceManager.blockSize"; a missing or non-numeric value gives 10.
        String blockSizeStr = CommonConfig.getValue(configKey + ".database.sequenceManager.blockSize");
        if (blockSizeStr != null) {
            try {
                blockSize = Integer.parseInt(blockSizeStr);
            }
            catch (NumberFormatException nfe) {
                blockSize = DEFAULT_BLOCKSIZE;
            }
        }
        else {
            blockSize = DEFAULT_BLOCKSIZE;
        }

        currentID = 0;
        maxID = 0;
    }

    /**
     * IDs come from the half-open range [currentID, maxID); with block size 10 the first block
     * yields 1 to 10. Throws IllegalStateException when five attempts reserve no block.
     */
    public synchronized String nextUniqueID() {
        if (currentID >= maxID) {
            getNextBlock(5);
        }
        long id = currentID;
        currentID++;
        return String.valueOf(id);
    }

    /**
     * count is the number of attempts left; each failure recurses with one less, and reaching 0
     * throws.
     */
    private void getNextBlock(int count) {
        if (count == 0) {
            log.error("Failed at last attempt to obtain an ID, aborting...");
            throw new IllegalStateException("Failed to reserve a block of IDs for " + tableName);
        }

        Connection con = null;
        PreparedStatement pstmt = null;
        PreparedStatement pstmt2 = null;
        boolean abortTransaction = false;
        boolean success = false;
        ResultSet rsTableName = null;

        try {
            // The connection comes from the manager registered for configKey, while the database
            // type comes from cm.
            con = ConnectionManagerFactory.getInstance().getConnectionManager(configKey).getTransactionConnection();
            DatabaseMetaData metaData = con.getMetaData();
            DatabaseType dbType = cm.getDatabaseType();
            // For these products the table is looked up without a schema pattern; others restrict
            // the search to the connection's user name as schema.
            if (dbType.getType().equals(DatabaseType.MSSQL) || dbType.getType().equals(DatabaseType.SYBASE)) {
                rsTableName = metaData.getTables(null, null, "COMMON_SQUENCE", null);
            }
            else if (dbType.getType().equals(DatabaseType.DB2)) {
                rsTableName = metaData.getTables(null, null, "COMMON_SQUENCE", null);
            }
            else if(dbType.getType().equals(DatabaseType.HSQL)){
                rsTableName = metaData.getTables(null, null, "COMMON_SQUENCE", null);
            }
            else {
                rsTableName = metaData.getTables(null, dbType.getUsername(), "COMMON_SQUENCE", null);
            }

            if (!rsTableName.next()) {
                createTable(con,dbType);
            }
            pstmt = con.prepareStatement(LOAD_ID);
            pstmt.setString(1, tableName);
            ResultSet rs = pstmt.executeQuery();
            if (!rs.next()) {
                // No row yet: store 1 + blockSize (11 for size 10) as the next free ID and keep
                // [1, 11) locally.
                pstmt2 = con.prepareStatement(INSERT_ID);
                pstmt2.setString(1, tableName);
                pstmt2.setLong(2, DEFAULT_STARTID + blockSize);
                long currentID = DEFAULT_STARTID;
                success = pstmt2.executeUpdate() == 1;
                if (success) {
                    this.currentID = currentID;
                    maxID = currentID + blockSize;
                }
            }
            else {
                long currentID = rs.getLong(1);
                // A row holding 11 with size 10 is moved to 21 and this instance keeps [11, 21);
                // if another instance moved it first, no row matches and success stays false.
                long newID = currentID + blockSize;
                pstmt2 = con.prepareStatement(UPDATE_ID);
                pstmt2.setLong(1, newID);
                pstmt2.setString(2, tableName);
                pstmt2.setLong(3, currentID);
                success = pstmt2.executeUpdate() == 1;
                if (success) {
                    this.currentID = currentID;
                    maxID = newID;
                }
            }
        }
        catch (SQLException e) {
            log.error("", e);
            // An SQL error marks the transaction for abort on close and, with success still false,
            // leads to a retry.
            abortTransaction = true;
        }
        finally {
            try {
                if (rsTableName != null) {
                    rsTableName.close();
                }
                if (pstmt != null) {
                    pstmt.close();
                }
                if (pstmt2 != null) {
                    pstmt2.close();
                }
            }
            catch (Exception e) {
                log.error("", e);
            }
            // The connection is handed back in finally, with the abort flag, before any retry
            // opens a new one.
            ConnectionManagerFactory.getInstance().getConnectionManager(configKey).closeTransactionConnection(con, abortTransaction);
        }
        if (!success) {
            log.warn("WARNING: failed to obtain next ID block due to thread contention. Trying " + "again...");
            try {
                // A short pause before retrying lets a competing instance finish its update; an
                // interrupt just ends the pause early.
                Thread.sleep(75);
            }
            catch (InterruptedException e) {
            }
            getNextBlock(count - 1);
        }
    }

    private void createTable(Connection con, DatabaseType dbType) throws SQLException {
        // SQL Server and Sybase create the table under the dbo schema; other databases use the
        // unqualified name.
        if (dbType.getType().equals(DatabaseType.MSSQL) || dbType.getType().equals(DatabaseType.SYBASE)) {
            PreparedStatement createTablePstmt = con.prepareStatement(CREATETABLE_SQLSERVER);
            try {
                createTablePstmt.execute();
            }
            finally {
                createTablePstmt.close();
            }
        }
        else {
            PreparedStatement createTablePstmt = con.prepareStatement(CREATETABLE);
            try {
                createTablePstmt.execute();
            }
            finally {
                createTablePstmt.close();
            }
        }
    }

    /**
     * Eleven calls on a fresh table with block size 10 print 1 to 11, the eleventh reserving a
     * second block.
     */
    public static void main(String[] args) {
        try {
            DBSequenceMgr mgr = new DBSequenceMgr("db1", "testtable", ConnectionManagerFactory.getInstance().getConnectionManager("db1"));

            System.out.println(mgr.nextUniqueID());
            System.out.println(mgr.nextUniqueID());
            System.out.println(mgr.nextUniqueID());
            System.out.println(mgr.nextUniqueID());
            System.out.println(mgr.nextUniqueID());
            System.out.println(mgr.nextUniqueID());
            System.out.println(mgr.nextUniqueID());
            System.out.println(mgr.nextUniqueID());
            System.out.println(mgr.nextUniqueID());
            System.out.println(mgr.nextUniqueID());
            System.out.println(mgr.nextUniqueID());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
