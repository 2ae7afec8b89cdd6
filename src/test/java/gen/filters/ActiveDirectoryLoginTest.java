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

    private static int login(int source, String user, String password) throws Exception {
        Db.exec("UPDATE SSO_SYSTEM_SETTINGS SET USER_SOURCE_FK = " + source);
        return new Web.Browser().login(user, password, "2", "10", 2).status;
    }

    @Test
    void loginsBySource() throws Exception {
        assertEquals(302, login(12, "aduser", "Ad@12345"));
        assertEquals(302, login(12, "ADUSER", "Ad@12345"));
        assertEquals(200, login(12, "aduser", "User@123"));
        assertEquals(200, login(12, "dbonly", "User@123"));

        assertEquals(302, login(13, "aduser", "Ad@12345"));
        assertEquals(302, login(13, "dbonly", "User@123"));
        assertEquals(200, login(13, "dbonly", "Ad@12345"));

        assertEquals(302, login(14, "aduser", "User@123"));
        assertEquals(302, login(14, "aduser", "Ad@12345"));
        assertEquals(200, login(14, "aduser", "wrong"));
        assertEquals(5L, ((Number)Db.value("SELECT COUNT(*) FROM SSO_USER_LOGIN_LOG WHERE USERS_FK = 201")).longValue());
    }
}
