package com.sd.util.db;

import com.sd.util.adf.ADFUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import oracle.jbo.server.DBTransaction;

/**
 * Database helpers. Those that take no connection run on the default ADF transaction and never
 * commit: their callers do.
 */
public class DBUtil {
    private DBUtil() {
    }

    /** The connection of the data source bound in JNDI under jdbc/name (or name). */
    public static Connection getDataSourceConnection(String dataSourceName) throws NamingException, SQLException {
        InitialContext ic = new InitialContext();
        DataSource ds;
        try {
            ds = (DataSource)ic.lookup("java:comp/env/jdbc/" + dataSourceName);
        } catch (NamingException e) {
            ds = (DataSource)ic.lookup(dataSourceName);
        }
        return ds.getConnection();
    }

    public static int executeDML(String sql) throws SQLException {
        try (PreparedStatement st = ADFUtils.getDefaultDBTransaction().createPreparedStatement(sql, 1)) {
            return st.executeUpdate();
        }
    }

    public static List<TableRecord> executeQuery(String sql) throws SQLException {
        List<TableRecord> list = new ArrayList<TableRecord>();
        try (PreparedStatement st = ADFUtils.getDefaultDBTransaction().createPreparedStatement(sql, 1);
             ResultSet rs = st.executeQuery()) {
            int columns = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                TableRecord record = new TableRecord();
                for (int i = 1; i <= columns; i++)
                    record.add(rs.getObject(i));
                list.add(record);
            }
        }
        return list;
    }

    /** The first column of the first row as an int; 0 when there is none or the query fails. */
    public static int getQueryResultAsInt(String sql) {
        try (PreparedStatement st = ADFUtils.getDefaultDBTransaction().createPreparedStatement(sql, 1);
             ResultSet rs = st.executeQuery()) {
            return rs.next() ? rs.getInt(1) : 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** The first column of the first row as text; null when there is none or the query fails. */
    public static String getQueryResultAsString(String sql) {
        try (PreparedStatement st = ADFUtils.getDefaultDBTransaction().createPreparedStatement(sql, 1);
             ResultSet rs = st.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isQueryHasResult(String sql) throws SQLException {
        try (PreparedStatement st = ADFUtils.getDefaultDBTransaction().createPreparedStatement(sql, 1);
             ResultSet rs = st.executeQuery()) {
            return rs.next();
        }
    }

    /** MAX(column) + 1 over the rows the condition keeps ("" for all); 1 for an empty table. */
    public static long getNextMax(DBTransaction dbt, String tableName, String columnName, String condition) {
        String sql = "SELECT MAX(" + columnName + ") FROM " + tableName +
            (condition == null || condition.trim().isEmpty() ? "" : " WHERE " + condition);
        try (PreparedStatement st = dbt.createPreparedStatement(sql, 1); ResultSet rs = st.executeQuery()) {
            return rs.next() ? rs.getLong(1) + 1 : 1;
        } catch (SQLException e) {
            e.printStackTrace();
            return 1;
        }
    }

    /** The value as an int; the default when it is empty or not a number. */
    public static int nvl(String value, int defaultValue) {
        try {
            return value == null || value.trim().isEmpty() ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void close(Connection con) {
        closeQuietly(con);
    }

    public static void close(Statement stmt) {
        closeQuietly(stmt);
    }

    public static void close(ResultSet rs) {
        closeQuietly(rs);
    }

    private static void closeQuietly(AutoCloseable resource) {
        if (resource != null) {
            try {
                resource.close();
            } catch (Exception e) {
                System.err.println("Exception in DBUtil.close -- " + e);
            }
        }
    }
}
