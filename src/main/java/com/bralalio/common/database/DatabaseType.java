package com.bralalio.common.database;

import com.bralalio.common.logging.Log;
import com.bralalio.common.logging.LogFactory;
import com.bralalio.common.util.Constants;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Reads product and driver details from database metadata once and classifies the product into one
 * of the type constants below.
 */
public class DatabaseType {

    private static Log log =
            LogFactory.getLog(Constants.COMMON_CONFIGKEY, ConnectionManager.class);

    /**
     * Oracle.
     */
    public final static String ORACLE = "oracle";

    /**
     * IBM DB2.
     */
    public final static String DB2 = "db2";

    /**
     * Microsoft SQL Server.
     */
    public final static String MSSQL = "mssql";

    /**
     * Postgres.
     */
    public final static String POSTGRES = "postgres";

    /**
     * Interbase.
     */
    public final static String INTERBASE = "interbase";

    /**
     * MySQL.
     */
    public final static String MYSQL = "mysql";

    /**
     * HSQL.
     */
    public final static String HSQL = "hsql";

    /**
     * Sybase.
     */
    public final static String SYBASE = "sybase";

    /**
     * Represents any database type not included as a property above.
     */
    public final static String OTHER = "other";

    private String name = "";
    private String version = "";
    private String driverName = "";
    private String driverVersion = "";

    private String url = "";
    private String username = "";
    /**
     * One of the final properties above indicating the database type.
     */
    private String type = OTHER;

    /**
     * Construct an DatabaseType using a Connection object.
     *
     * @param con the Connection object to use to determine the database type.
     * @throws SQLException when an error occurs while fetching database
     *                      metadata information.
     */
    public DatabaseType(Connection con) throws SQLException {
        // Metadata is read only here; the getters return the stored strings.
        this(con.getMetaData());
    }

    /**
     * Construct an DatabaseType using a DatabaseMetaData object.
     *
     * @param dbMetaData the DatabaseMetaData object to use to determine
     *                   the database type.
     */
    protected DatabaseType(DatabaseMetaData dbMetaData) {
        // type is assigned only after all six reads succeed, so on SQLException it stays OTHER,
        // fields read before the failure keep their values and the rest stay "".
        try {
            name = dbMetaData.getDatabaseProductName();
            version = dbMetaData.getDatabaseProductVersion();
            driverName = dbMetaData.getDriverName();
            driverVersion = dbMetaData.getDriverVersion();
            url = dbMetaData.getURL();
            username = dbMetaData.getUserName();

            // Case-insensitive substring tests on the product name, first match wins; "Microsoft
            // SQL Server" gives MSSQL and "Adaptive Server Enterprise" gives SYBASE.
            if (name.toLowerCase().indexOf("oracle") != -1) {
                type = ORACLE;
            }
            else if (name.toLowerCase().indexOf("db2") != -1) {
                type = DB2;
            }
            else if (name.toLowerCase().indexOf("postgres") != -1) {
                type = POSTGRES;
            }
            else if (name.toLowerCase().indexOf("interbase") != -1) {
                type = INTERBASE;
            }
            else if (name.toLowerCase().indexOf("sql server") != -1) {
                type = MSSQL;
            }
            else if (name.toLowerCase().indexOf("mysql") != -1) {
                type = MYSQL;
            }
            else if (name.toLowerCase().indexOf("hsql") != -1) {
                type = HSQL;
            }
            else if (name.toLowerCase().indexOf("adaptive server enterprise") != -1) {
                type = SYBASE;
            }
            else {
                type = OTHER;
            }
        }
        catch (SQLException sqle) {
            log.error("Error occured when getting database informations.",sqle);
            // can't get the data from any resources.
        }
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverVersion() {
        return driverVersion;
    }

    public String getURL() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Always one of the constants above, never null.
     */
    public String getType() {
        return type;
    }

    /**
     * Returns true if the database type matches the given type. Types
     * should only be Strings like: 'mssql', 'oracle', 'db2', etc.
     *
     * @param type the type to check the database type.
     * @return true if the types match.
     */
    public boolean isTypeOf(String type) {
        // Comparison ignores case, so "MSSQL" matches as well.
        return this.type.equalsIgnoreCase(type);
    }

    /**
     * Returns the appropriate operator to represent the string concatenation
     * used in SQL statements.
     *
     * @return to pipe operator for either "+" (SQL-Server) or "||" (other).
     */
    public String getPipeOperator() {
        // Only MSSQL yields "+"; every other type, SYBASE and OTHER included, yields "||".
        if (isTypeOf(MSSQL)) {
            return "+";
        }
        else {
            return "||";
        }
    }
}
