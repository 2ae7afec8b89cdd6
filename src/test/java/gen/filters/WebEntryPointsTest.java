/*
 * Drives the web application through Web.Browser, which keeps cookies and records status, location
 * and body. It checks the login filter, the main page rendering and the page commands: favorites,
 * language, back to the SSO portal, and logout. The favorites and login log tables are emptied
 * around every test, so row counts start at zero.
 */
package gen.filters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gen.test.Db;
import gen.test.Web;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The filter, the main page and its commands, through HTTP as a browser and the SSO portal use them. */
class WebEntryPointsTest {
    private static final String SSO = "http://localhost:8080/sso/";

    @BeforeAll
    static void start() throws Exception {
        Web.start();
    }

    @BeforeEach
    @AfterEach
    void clean() throws Exception {
        Db.exec("DELETE FROM SSO_USER_FAVORITE_MENUS", "DELETE FROM SSO_USER_LOGIN_LOG");
    }

    private static long count(String sql) throws Exception {
        return ((Number)Db.value(sql)).longValue();
    }

    @Test
    void loginMainPageAndPageGuard() throws Exception {
        Web.Browser wrong = new Web.Browser().login("admin", "wrong", "2", "10", 2);
        assertEquals(SSO, wrong.location);
        // The query-string entry with the unknown language value x fails with 500 rather than
        // redirecting.
        assertEquals(500, new Web.Browser().get("/index.jsp?userNameParamKey=admin&passwordParamKey=Admin@123&userLanguageParamKey=x").status);
        // A browser whose login failed is sent to the portal from the guarded page.
        assertEquals(SSO, wrong.get("/faces/mainpage.jspx").location);

        Web.Browser b = new Web.Browser().login("admin", "Admin@123", "2", "10", 2);
        assertEquals(302, b.status);
        assertTrue(b.location.endsWith("/faces/mainpage.jspx"), b.location);
        assertEquals("admin", b.cookies.get("USER_COOKIE_KEY"));
        // Exactly one open log row for the admin in system 2.
        assertEquals(1, count("SELECT COUNT(*) FROM SSO_USER_LOGIN_LOG WHERE USERS_FK = 1 AND SYSTEMS_FK = 2 AND LOGOUT_TIME_G IS NULL"));

        b.get("/faces/mainpage.jspx");
        assertEquals(200, b.status);
        assertTrue(b.body.contains("<span id=\"userName\">System Administrator</span>"), b.body);
        assertTrue(b.body.contains("&#1605;&#1585;&#1581;&#1576;&#1575;"), "welcome text");
        assertTrue(b.body.contains("<p id=\"footer\">&#1580;&#1605;&#1610;&#1593;"), "footer text");
        // The Home menu, data-menu 1, is rendered with the main page marked active.
        assertTrue(b.body.matches("(?s).*data-menu=\"1\">\\s*<span class=\"nav-icon fas fa-home\">Home</span>.*class=\"nav-link active\" data-screen=\"mainpage\">Main page<.*"), b.body);

        // After a page outside the menu is refused, even the main page redirects, so the refusal
        // ends the logged-in session.
        assertEquals(SSO, b.get("/faces/otherpage.jspx").location);
        assertEquals(SSO, b.get("/faces/mainpage.jspx").location);
    }

    @Test
    void favouritesLanguageBackAndLogout() throws Exception {
        Web.Browser b = new Web.Browser().login("admin", "Admin@123", "2", "10", 2).get("/faces/mainpage.jspx");
        b.submit("/faces/mainpage.jspx", "addFavorite");
        assertEquals(200, b.status);
        assertEquals(1, count("SELECT COUNT(*) FROM SSO_USER_FAVORITE_MENUS WHERE USERS_FK = 1 AND SYSTEM_SCREENS_FK = 'mainpage' AND PAGE_ORDER = 1"));
        assertTrue(b.body.contains("document.getElementById('page1:successPopup')"), "success popup");
        b.submit("/faces/mainpage.jspx", "addFavorite");
        // Adding the same screen a second time leaves a single row.
        assertEquals(1, count("SELECT COUNT(*) FROM SSO_USER_FAVORITE_MENUS"));

        // Logging in again rebuilds the menu, which now starts with the Favorites block (data-menu
        // 0) and offers removeFavorite.
        b.login("admin", "Admin@123", "2", "10", 2).get("/faces/mainpage.jspx");
        assertTrue(b.body.matches("(?s).*data-menu=\"0\">\\s*<span class=\"nav-icon fas fa-bookmark\">Favorites</span>.*data-menu=\"1\".*"), b.body);
        assertTrue(b.body.contains("id=\"removeFavorite\""));
        b.submit("/faces/mainpage.jspx", "removeFavorite");
        assertEquals(0, count("SELECT COUNT(*) FROM SSO_USER_FAVORITE_MENUS"));
        // Once the favorite is removed, the main page appears only once in the body and the add
        // button returns.
        assertEquals(1, b.body.split("data-screen=\"mainpage\"").length - 1, b.body);
        assertTrue(b.body.contains("id=\"addFavorite\""));

        assertTrue(b.body.contains("data-lang=\"en\""));
        b.submit("/faces/mainpage.jspx", "arabic");
        // Arabic also switches the page to right-to-left.
        assertTrue(b.body.contains("data-lang=\"ar\"") && b.body.contains("dir=\"rtl\""), b.body);
        b.submit("/faces/mainpage.jspx", "english");
        assertTrue(b.body.contains("data-lang=\"en\""));

        b.submit("/faces/mainpage.jspx", "back");
        // The back command answers with a script redirect; the regex captures the servlet path
        // with its currentTime value so the test can follow it.
        Matcher m = Pattern.compile("window.location.href = '(/callSystemServlet\\?currentTime=\\d+)'").matcher(b.body);
        assertTrue(m.find(), b.body);
        b.get(m.group(1));
        // The servlet page is a form that posts the user's name, password and language to the
        // portal's index.jsp; the AsGet path uses method get.
        assertTrue(b.body.contains("action=\"http://localhost:8080/sso/index.jsp\" method=\"post\""), b.body);
        assertTrue(b.body.contains("name=\"userNameParamKey\" value=\"admin\""));
        assertTrue(b.body.contains("name=\"passwordParamKey\" value=\"Admin@123\""));
        assertTrue(b.body.contains("name=\"userLanguageParamKey\" value=\"en\""));
        assertTrue(b.get("/callSystemServletAsGet").body.contains("method=\"get\""));

        b.get("/faces/mainpage.jspx").submit("/faces/mainpage.jspx", "logout");
        assertEquals(302, b.status);
        assertEquals(SSO, b.location);
        // Logout stamps LOGOUT_TIME_G on the newest log row.
        assertEquals(1, count("SELECT COUNT(*) FROM SSO_USER_LOGIN_LOG WHERE LOGOUT_TIME_G IS NOT NULL AND " +
                              "USER_LOGIN_LOG_PK = (SELECT MAX(USER_LOGIN_LOG_PK) FROM SSO_USER_LOGIN_LOG)"));
        // The session is gone after logout.
        assertEquals(SSO, b.get("/faces/mainpage.jspx").location);
    }
}
