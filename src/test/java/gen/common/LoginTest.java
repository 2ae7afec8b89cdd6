/*
 * Calls GenLib.login directly over a JDBC connection against users loaded from a SQL fixture, and
 * checks the returned UserInfo, its privilege and menu trees, and the login log rows it writes.
 * Two small formatters flatten the menu and privilege lists into strings, so a whole structure can
 * be compared in one assertion. The refused-login test changes LAST_LOGIN_DAYS, which the class
 * teardown resets before it runs the clean-up script.
 */
package gen.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import gen.test.Db;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** GenLib.login against database users (source 11), as the filter calls it. */
class LoginTest {

    @BeforeAll
    static void fixture() throws Exception {
        Db.script("/db/login.sql");
    }

    @AfterAll
    static void clean() throws Exception {
        // Undoes the 5 that refusedLogins sets; otherwise that value would stay in the shared
        // settings row after the class.
        Db.exec("UPDATE SSO_SYSTEM_SETTINGS SET LAST_LOGIN_DAYS = 0");
        Db.script("/db/login-clean.sql");
    }

    /**
     * Builds one string per top-level menu as pk:desc[screenId=desc,...] and keeps the trailing
     * comma, e.g. 11:Finance[screena=Screen A,].
     */
    private static List<String> menu(UserInfo user) {
        List<String> menu = new ArrayList<String>();
        for (MainMenu m : user.getMenuStructure()) {
            StringBuilder sb = new StringBuilder(m.getMenuPk() + ":" + m.getMenuDesc() + "[");
            for (Screens s : m.getScreensList())
                sb.append(s.getScreenId()).append("=").append(s.getScreenDesc()).append(",");
            menu.add(sb.append("]").toString());
        }
        return menu;
    }

    /**
     * Each privilege becomes its screen id, a colon, then its insert, update, delete and query
     * flags, space-separated and trimmed; so screena:1001 is insert 1, update 0, delete 0, query
     * 1.
     */
    private static String privileges(UserInfo user) {
        StringBuilder sb = new StringBuilder();
        for (Privileges p : user.getPrivilegesList())
            sb.append(p.getScreenId()).append(":").append(p.getInsertFlag()).append(p.getUpdateFlag())
              .append(p.getDeleteFlag()).append(p.getQueryFlag()).append(" ");
        return sb.toString().trim();
    }

    @Test
    void twoUsersGetTheirGroupsPrivilegesMenusAndALoginLogRow() throws Exception {
        try (Connection con = Db.connection()) {
            // Counted first so that the later check proves exactly one new log row, whatever
            // earlier runs left in the table.
            long logs = ((Number)Db.value("SELECT COUNT(*) FROM SSO_USER_LOGIN_LOG WHERE USERS_FK = 101")).longValue();
            // Mixed-case UserA still finds usera, while the refused test shows the password is
            // compared with its case; system 2, group 11 and department 20 come back in the
            // getters below.
            UserInfo a = GenLib.login(con, "UserA", "User@123", "2", "11", "20", 2);
            assertNotNull(a);
            assertEquals(101, a.getUsersPk().intValue());
            assertEquals("usera", a.getUserName());
            assertEquals("User A", a.getFullName());
            assertEquals("en", a.getLanguageCode());
            assertEquals(0, a.getIsRTL());
            assertEquals(2, a.getSystemsFk());
            assertEquals(27, a.getUserTypeFk().intValue());
            assertEquals(20, a.getLoginDepartmentsFk().intValue());
            assertEquals(11, a.getGroupFk().intValue());
            assertEquals("/tmp/erp-files/erp/", a.getSystemFullPath());
            assertEquals("/tmp/erp-files/erp/reports/", a.getSystemReportPath());
            assertEquals("screena:1001", privileges(a));
            assertEquals(List.of(501), a.getSpecialPrivilegesList());
            // The Favorites block with pk 0 comes before the group's own menu.
            assertEquals(List.of("0:Favorites[screena=Screen A,]", "11:Finance[screena=Screen A,]"), menu(a));
            assertEquals(logs + 1, ((Number)Db.value("SELECT COUNT(*) FROM SSO_USER_LOGIN_LOG WHERE USERS_FK = 101 AND SYSTEMS_FK = 2 AND USER_DEPARTMENT_FK = 20 AND LOGOUT_TIME_G IS NULL")).longValue());

            // A null group id gives a null getGroupFk rather than an error.
            UserInfo b = GenLib.login(con, "userb", "User@123", "2", null, "30", 1);
            assertNotNull(b);
            assertEquals("المستخدم ب", b.getFullName());
            assertEquals("ar", b.getLanguageCode());
            assertEquals(1, b.getIsRTL());
            assertEquals(28, b.getUserTypeFk().intValue());
            assertNull(b.getGroupFk());
            assertEquals("screenb:1111", privileges(b));
            assertEquals(List.of(601), b.getSpecialPrivilegesList());
            assertEquals(List.of("12:المبيعات[screenb=الشاشة ب,]"), menu(b));
        }
    }

    @Test
    void refusedLogins() throws Exception {
        try (Connection con = Db.connection()) {
            assertNull(GenLib.login(con, "usera", "wrong", "2", "11", "20", 2));
            assertNull(GenLib.login(con, "usera", "USER@123", "2", "11", "20", 2));
            assertNull(GenLib.login(con, "usera", "", "2", "11", "20", 2));
            assertNull(GenLib.login(con, "inactive", "User@123", "2", "11", "20", 2));
            assertNull(GenLib.login(con, "expired", "User@123", "2", "11", "20", 2));
            assertNull(GenLib.login(con, "notyet", "User@123", "2", "11", "20", 2));
            // Passes while LAST_LOGIN_DAYS is still 0, and writes a new log row for user 106.
            assertNotNull(GenLib.login(con, "idle", "User@123", "2", "11", "20", 2));
            // Removes the row that the successful login just wrote, leaving only fixture row 100,
            // so the 5-day setting is judged against that row alone.
            Db.exec("DELETE FROM SSO_USER_LOGIN_LOG WHERE USERS_FK = 106 AND USER_LOGIN_LOG_PK <> 100",
                    "UPDATE SSO_SYSTEM_SETTINGS SET LAST_LOGIN_DAYS = 5");
            assertNull(GenLib.login(con, "idle", "User@123", "2", "11", "20", 2));
            // The single remaining row shows that the refused login added no log entry.
            assertEquals(1L, ((Number)Db.value("SELECT COUNT(*) FROM SSO_USER_LOGIN_LOG WHERE USERS_FK = 106")).longValue());
        }
    }
}
