/*
 * Logs in over HTTP through the filter while an Active Directory server runs, setting
 * SSO_SYSTEM_SETTINGS.USER_SOURCE_FK before each attempt. The assertions show which passwords
 * sources 12, 13 and 14 accept.
 */
package gen.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import gen.test.Db;
import gen.test.Directory;
import gen.test.Web;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.ActiveDirectoryServer;

/** Logins through the filter with the user sources that use Active Directory. */
class ActiveDirectoryLoginTest {
    private static ActiveDirectoryServer ad;

    @BeforeAll
    static void start() throws Exception {
        Web.start();
        ad = Directory.start();
    }

    @AfterAll
    static void stop() throws Exception {
        Directory.stop(ad);
    }

    private static final String MAIN = "/faces/mainpage.jspx", SSO = "http://localhost:8080/sso/";

    /** Where the login sends the browser, or its status when it does not redirect. */
    private static String login(int source, String user, String password) throws Exception {
        Db.exec("UPDATE SSO_SYSTEM_SETTINGS SET USER_SOURCE_FK = " + source);
        Web.Browser b = new Web.Browser().login(user, password, "2", "10", 2);
        // A 302 to the main page becomes MAIN whatever the host prefix. Any other redirect returns
        // its location, and anything else returns the status, e.g. "500".
        return b.status != 302 ? String.valueOf(b.status) : b.location.endsWith(MAIN) ? MAIN : b.location;
    }

    @Test
    void loginsBySource() throws Exception {
        // Source 12 accepts only the directory password, with the user name in any case; the
        // database password and a database-only user are refused.
        assertEquals(MAIN, login(12, "aduser", "Ad@12345"));
        assertEquals(MAIN, login(12, "ADUSER", "Ad@12345"));
        assertEquals(SSO, login(12, "aduser", "User@123"));
        assertEquals(SSO, login(12, "dbonly", "User@123"));
        assertEquals(SSO, login(12, "other", "Other@123"));

        // Source 13 accepts the directory password for aduser and the database password for
        // dbonly, but not the directory password for dbonly.
        assertEquals(MAIN, login(13, "aduser", "Ad@12345"));
        assertEquals(MAIN, login(13, "dbonly", "User@123"));
        assertEquals(SSO, login(13, "dbonly", "Ad@12345"));

        assertEquals(MAIN, login(14, "aduser", "User@123"));
        assertEquals(MAIN, login(14, "aduser", "Ad@12345"));
        assertEquals(SSO, login(14, "aduser", "wrong"));
        // Five rows, matching the five successful aduser logins above; the refusals add none.
        assertEquals(5L, ((Number)Db.value("SELECT COUNT(*) FROM SSO_USER_LOGIN_LOG WHERE USERS_FK = 201")).longValue());

        Db.exec("UPDATE SSO_USERS SET LOGIN_END_DATE_G = '2020-01-01' WHERE USERS_PK = 201");
        // A past login end date turns an otherwise valid login into a 500.
        assertEquals("500", login(12, "aduser", "Ad@12345"));
    }
}
