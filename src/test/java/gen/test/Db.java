/*
 * Gives tests a MariaDB data source and registers it in Jetty's JNDI under erp_ssoDS, so code that
 * looks that name up finds the test database. bind creates the data source once, from the system
 * properties db.url, db.user and db.password or their local defaults. exec, script and value each
 * open and close their own connection through it.
 */
package gen.test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.eclipse.jetty.plus.jndi.Resource;
import org.mariadb.jdbc.MariaDbDataSource;

/** The test database (made by scripts/db.sh), bound in JNDI as erp_ssoDS as the server would bind it. */
public final class Db {
    private static DataSource dataSource;

    private Db() {
    }

    /**
     * Synchronized so that concurrent first calls create and bind only one data source. If
     * creation fails, the field stays null and the next call tries again.
     */
    public static synchronized DataSource bind() {
        if (dataSource == null) {
            try {
                MariaDbDataSource ds = new MariaDbDataSource(System.getProperty("db.url", "jdbc:mariadb://127.0.0.1:3307/erp_sso"));
                ds.setUser(System.getProperty("db.user", "erp"));
                ds.setPassword(System.getProperty("db.password", "erp"));
                // Constructing the Jetty Resource is what binds it in JNDI; the object itself is
                // not kept.
                new Resource("erp_ssoDS", ds);
                dataSource = ds;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return dataSource;
    }

    public static Connection connection() throws SQLException {
        return bind().getConnection();
    }

    /** Runs statements, each committed. */
    public static void exec(String... sql) throws SQLException {
        // All statements share one connection and one statement. The first failing statement
        // throws and skips the rest, while those before it stay in effect.
        try (Connection con = connection(); Statement st = con.createStatement()) {
            for (String s : sql)
                st.executeUpdate(s);
        }
    }

    /** Runs a script from the test resources: statements separated by ";" at a line end. */
    public static void script(String resource) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(Db.class.getResource(resource).toURI())), StandardCharsets.UTF_8);
        // The text is split on ';' followed by optional whitespace and a newline, so 'A;', a
        // newline, a blank line, then 'B;' and a newline give A and B. A final statement with no
        // newline after it keeps its ';'. Pieces made only of '--' comment lines are skipped, but
        // kept statements are sent with their comment lines still in them.
        for (String s : text.split(";\\s*\n"))
            if (!s.replaceAll("(?m)^--.*$", "").trim().isEmpty())
                exec(s);
    }

    /** The first column of the first row, or null. */
    public static Object value(String sql, Object... params) throws SQLException {
        try (Connection con = connection(); PreparedStatement st = con.prepareStatement(sql)) {
            // JDBC parameters are numbered from 1, so params[0] binds the first '?'.
            for (int i = 0; i < params.length; i++)
                st.setObject(i + 1, params[i]);
            try (ResultSet rs = st.executeQuery()) {
                return rs.next() ? rs.getObject(1) : null;
            }
        }
    }
}
