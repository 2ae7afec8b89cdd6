/*
 * Loads the login.sql fixture once for the class. Each test then logs in afresh through a new
 * faces context for the page it needs and builds a new BaseMenuBean, so the bean reads the current
 * view id, session and user info as they are at that moment. Tests change the view id, session
 * attributes or user info partway through to show which results follow the current page and which
 * follow the logged-in user.
 */
package gen.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gen.converter.PasswordConverter;
import gen.test.Db;
import gen.test.Faces;
import gen.validator.EmailValidator;
import gen.validator.MobileNumberValidator;
import gen.validator.StringNamesValidator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.faces.application.NavigationHandler;
import javax.faces.component.UIInput;
import javax.faces.context.FacesContext;
import javax.faces.validator.ValidatorException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The page bean's jobs for a logged-in user (usera of group 11, a supervisor, in English). */
class BaseMenuBeanTest {
    private Faces faces;

    @BeforeAll
    static void fixture() throws Exception {
        Db.script("/db/login.sql");
    }

    @AfterAll
    static void clean() throws Exception {
        // One test switches the user source to 12 outside any rollback, so the value is put back
        // here before the clean script runs.
        Db.exec("UPDATE SSO_SYSTEM_SETTINGS SET USER_SOURCE_FK = 11");
        Db.script("/db/login-clean.sql");
    }

    @AfterEach
    void release() {
        faces.release();
    }

    /**
     * Every test logs in as usera, and the bean built afterwards takes its page from the view id
     * given here.
     */
    private BaseMenuBean login(String view) throws Exception {
        faces = new Faces(view);
        faces.login("usera", "User@123", "2", "11", "20", 2);
        return new BaseMenuBean();
    }

    @Test
    void menuAndScreen() throws Exception {
        BaseMenuBean bean = login("/pages/screena.jspx");
        List<MainMenu> menu = bean.getMenuData();
        // The first menu has key 0, and its first screen is styled active. The menu with key 11 is
        // open, disclosed as 1, and its first screen is flagged disabled.
        assertEquals(0, menu.get(0).getMenuPk().intValue());
        assertEquals("nav-link active", menu.get(0).getScreensList().get(0).getScreenStyleClass());
        assertEquals(11, menu.get(1).getMenuPk().intValue());
        assertEquals("nav-item has-treeview menu-open", menu.get(1).getMenuClass());
        assertEquals("1", menu.get(1).getDisclosed());
        assertTrue(menu.get(1).getScreensList().get(0).getDisabled());
        assertEquals("screena", bean.getScreenName());
        // Given a name, the bean lower-cases it and drops the underscore, so Screen_A gives
        // screena, the same as the name taken from the view id.
        assertEquals("screena", bean.getScreenName("Screen_A"));
        // getLinkActive compares against the current screen without regard to case, so screenA is
        // active and screenb gives an empty string.
        assertEquals("active", BaseMenuBean.getLinkActive("screenA"));
        assertEquals("", BaseMenuBean.getLinkActive("screenb"));
        assertTrue(bean.isFavorite());
        // Once the view moves to screenb, the favourite flag turns false and menu 11 loses
        // menu-open, so both depend on the current view.
        faces.context.getViewRoot().setViewId("/screenb.jspx");
        assertFalse(bean.isFavorite());
        assertEquals("nav-item has-treeview", bean.getMenuData().get(1).getMenuClass());
    }

    @Test
    void screenAndSpecialPrivileges() throws Exception {
        BaseMenuBean bean = login("/screena.jspx");
        // Privileges are read for the current screen: on screena the user may insert and select
        // but may not update, delete or print.
        assertTrue(bean.isInsertAllowed());
        assertFalse(bean.isUpdatePrivilegeAllowed());
        assertFalse(bean.isDeleteAllowed());
        assertTrue(bean.isSelectAllowed());
        assertFalse(bean.isPrintAllowed());
        // The upper-case name SCREENA is granted, and screenc is not.
        assertTrue(BaseMenuBean.getUserScreenPrivilege("SCREENA"));
        assertFalse(BaseMenuBean.getUserScreenPrivilege("screenc"));
        // Special privileges map codes to the strings 1 and 0, and specialPrivilegeAllowed is true
        // for 501, whose value is 1.
        assertEquals("1", bean.getSpecialPrivilegesMap().get("501"));
        assertEquals("0", bean.getSpecialPrivilegesMap().get("502"));
        assertTrue(bean.specialPrivilegeAllowed("501"));
        assertEquals("Log out", bean.getResourceLabelMap().get("label.logout"));
        faces.context.getViewRoot().setViewId("/screenb.jspx");
        assertFalse(bean.isInsertAllowed());
        // With userKey removed from the session, both the select privilege and special privileges
        // are denied.
        faces.session.removeAttribute("userKey");
        assertFalse(bean.isSelectAllowed());
        assertFalse(bean.specialPrivilegeAllowed("501"));
    }

    @Test
    void userFactsDialogsAndSkins() throws Exception {
        BaseMenuBean bean = login("/screena.jspx");
        // The user name comes back with a trailing space.
        assertEquals("usera ", bean.getLoggedUserName());
        assertEquals("User A", bean.getUserFullName());
        assertEquals("جميع الحقوق محفوظة", bean.getFooterText());
        assertTrue(bean.getWelcomeMessage().startsWith("مرحباً"));
        assertEquals("/images/logo.png", bean.getLogoFilePath());
        // Only the supervisor flag is true here. Admin, ordinary and isADUsers are all false.
        assertTrue(bean.isSupervisor());
        assertFalse(bean.isAdminUser() || bean.isOrdinaryUser() || bean.isADUsers());
        assertTrue(bean.getEmptyText().contains("No data to display"));
        assertTrue(bean.getAccessDeniedText().contains("You have no access to this screen"));
        assertEquals("dd/MM/yyyy HH:mm:ss", bean.getDateTimeWithSecondsFormat());
        assertTrue(bean.getTodayDate().matches("\\d{2}/\\d{2}/\\d{4}"));
        assertTrue(bean.getServerURL().startsWith("http://"));

        // Both actions return null, so JSF stays on the current page.
        assertNull(bean.genericDeleteAction());
        assertNull(bean.sendAction());
        // faces.scripts holds every script added in this test so far, in order, ending with the
        // one that shows noDeletePopup under the page1 naming container.
        bean.showPopup("noDeletePopup");
        assertEquals(List.of("openPopup();", "var popup = document.getElementById('page1:bpmPopup'); if (popup) popup.style.display = 'block';",
                             "var popup = document.getElementById('page1:noDeletePopup'); if (popup) popup.style.display = 'block';"), faces.scripts);
        // skin3 returns null and sets the current skin to SDstyle3.
        assertNull(bean.skin3());
        assertEquals("SDstyle3", bean.getCurrentSkin());
    }

    @Test
    void languageSwitches() throws Exception {
        BaseMenuBean bean = login("/screena.jspx");
        // The user info's language is set to ar and a new MainBaseBean is built. After that, the
        // bean and the session locale both report ar.
        GenLib.getUserInfo().setLanguageCode("ar");
        new MainBaseBean();
        assertEquals("ar", bean.getCurrentLanguageCode());
        assertTrue(bean.isArabicLang());
        assertEquals("ar", faces.session.getAttribute("localeKey").toString());
        // switchLanguage reads the lang request parameter, updates the session locale, writes the
        // LANG_COOKIE_KEY cookie and returns null to stay on the page.
        faces.request.addParameter("lang", "en");
        assertNull(BaseMenuBean.switchLanguage());
        assertTrue(bean.isEnglishLang());
        assertEquals("en", faces.session.getAttribute("localeKey").toString());
        assertEquals("en", faces.response.getCookie("LANG_COOKIE_KEY").getValue());
        // The direct switches change the language without any request parameter.
        BaseMenuBean.switchToArabic();
        assertEquals("ar", bean.getCurrentLanguageCode());
        BaseMenuBean.switchToEnglish();
        assertFalse(bean.isArabicLang());
    }

    @Test
    void logoutClosesTheLoginLogAndEndsTheSession() throws Exception {
        login("/screena.jspx");
        // GenLib's logout returns null and redirects to the /sso/ root. It leaves no login-log row
        // of user 101 without a logout time, and it invalidates the session, so later session
        // reads throw.
        assertNull(GenLib.logout(faces.session, faces.response));
        assertEquals("http://localhost:8080/sso/", faces.response.getHeader("Location"));
        assertEquals(0L, ((Number)Db.value("SELECT COUNT(*) FROM SSO_USER_LOGIN_LOG WHERE USERS_FK = 101 AND LOGOUT_TIME_G IS NULL")).longValue());
        assertThrows(IllegalStateException.class, () -> faces.session.getAttribute("userKey"));

        faces.release();
        BaseMenuBean bean = login("/screena.jspx");
        // The table is renamed away so the login-log update fails. The short lock wait keeps the
        // rename from hanging, and the finally block restores the table even if the assertion
        // fails.
        Db.exec("SET SESSION lock_wait_timeout = 5", "RENAME TABLE SSO_USER_LOGIN_LOG TO SSO_USER_LOGIN_LOG_OFF");
        try {
            assertNull(bean.logout());
        } finally {
            Db.exec("RENAME TABLE SSO_USER_LOGIN_LOG_OFF TO SSO_USER_LOGIN_LOG");
        }
        // Even with the log update failing, the bean's logout still returns null, redirects and
        // invalidates the session.
        assertEquals("http://localhost:8080/sso/", faces.response.getHeader("Location"));
        assertThrows(IllegalStateException.class, () -> faces.session.getAttribute("userKey"));
    }

    @Test
    void expiredLoginPeriodNavigatesToMainPageAfterLogout() throws Exception {
        login("/screena.jspx");
        List<String> navigated = new ArrayList<String>();
        // Records each navigation the custom handler passes on as from, an arrow, then the
        // outcome.
        NavigationHandler recorder = new NavigationHandler() {
            public void handleNavigation(FacesContext context, String fromAction, String outcome) {
                navigated.add(fromAction + "->" + outcome);
            }
        };
        CustomNavigationHandler handler = new CustomNavigationHandler(recorder);
        // While the login period is still valid, the navigation passes through unchanged. Once its
        // end date is a minute in the past, the handler ends the session and navigates from
        // mainpage to mainpage instead.
        handler.handleNavigation(faces.context, "#{pageBean.go}", "screenb");
        GenLib.getUserInfo().setLoginEndDateG(new Date(System.currentTimeMillis() - 60000));
        handler.handleNavigation(faces.context, "#{pageBean.go}", "screenb");
        assertEquals(List.of("#{pageBean.go}->screenb", "mainpage->mainpage"), navigated);
        assertThrows(IllegalStateException.class, () -> faces.session.getAttribute("userKey"));
    }

    @Test
    void validatorsGiveTheLabelInTheUsersLanguage() throws Exception {
        login("/screena.jspx");
        UIInput input = new UIInput();
        // Empty and null values pass the e-mail check, and only the malformed a@ is rejected.
        new EmailValidator().validate(faces.context, input, "");
        new EmailValidator().validate(faces.context, input, null);
        new EmailValidator().validate(faces.context, input, "a@erp.com");
        assertEquals("Invalid e-mail address",
                     assertThrows(ValidatorException.class, () -> new EmailValidator().validate(faces.context, input, "a@")).getFacesMessage().getSummary());
        new MobileNumberValidator().validate(faces.context, input, "+966512345678");
        assertEquals("Invalid mobile number",
                     assertThrows(ValidatorException.class, () -> new MobileNumberValidator().validate(faces.context, input, "0512")).getFacesMessage().getSummary());
        // With languagesFk set to 1, the validator's message switches to the Arabic text asserted
        // below. A mix of Arabic and Latin letters with a space is accepted, while a digit is
        // rejected.
        GenLib.getUserInfo().setLanguagesFk(1);
        new StringNamesValidator().validate(faces.context, input, "علي Ali");
        assertEquals("يجب أن يحتوي الاسم على حروف فقط",
                     assertThrows(ValidatorException.class, () -> new StringNamesValidator().validate(faces.context, input, "Ali2")).getFacesMessage().getSummary());
    }

    @Test
    void passwordConverterDecryptsForDisplayAndEncryptsOnSubmit() throws Exception {
        login("/screena.jspx");
        PasswordConverter converter = new PasswordConverter();
        // Under user source 11 the converter decrypts stored values for display and encrypts
        // submitted ones, and null displays as an empty string.
        assertEquals("User@123", converter.getAsString(faces.context, null, "sYJpPsAtxQunxblP1Wv58Q=="));
        assertEquals("sYJpPsAtxQunxblP1Wv58Q==", converter.getAsObject(faces.context, null, "User@123"));
        assertEquals("", converter.getAsString(faces.context, null, null));
        // Under user source 12 both directions return the value unchanged. Removing sd.settingsKey
        // from the session is what lets the new source take effect.
        Db.exec("UPDATE SSO_SYSTEM_SETTINGS SET USER_SOURCE_FK = 12");
        faces.session.removeAttribute("sd.settingsKey");
        assertEquals("User@123", converter.getAsObject(faces.context, null, "User@123"));
        assertEquals("sYJpPsAtxQunxblP1Wv58Q==", converter.getAsString(faces.context, null, "sYJpPsAtxQunxblP1Wv58Q=="));
    }
}
