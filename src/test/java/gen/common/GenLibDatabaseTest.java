/*
 * Runs the GenLib and BaseControllerUtil database helpers inside a simulated Faces request of the
 * seeded administrator. Each test gets a fresh request and login. Afterwards the transaction is
 * rolled back, the request released, and the rows tests may add are deleted or reset directly, so
 * no test depends on another's leftovers. The cases cover label lookup and refresh, per-session
 * caching of settings, audit rows written for DML, query helpers, procedure calls, file ciphers
 * keyed by the session password, EL calls and validation messages, and refusal of circular parent
 * chains.
 */
package gen.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sd.util.adf.ADFUtils;
import com.sd.util.db.DBUtil;
import com.sd.util.db.TableRecord;

import gen.test.Db;
import gen.test.Faces;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.jbo.JboException;
import oracle.jbo.server.DBTransaction;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Labels, settings, audit of SQL and the database helpers, in a Faces request of the seeded administrator. */
class GenLibDatabaseTest {
    /**
     * Not final: the settings test replaces it with a new request halfway through.
     */
    private Faces faces;

    @BeforeEach
    void login() throws Exception {
        Db.bind();
        faces = new Faces("/mainpage.jspx");
        faces.login("admin", "Admin@123", "2", "1", "10", 2);
    }

    @AfterEach
    void release() throws Exception {
        // Rollback runs first and drops uncommitted work. The statements that follow remove what
        // was committed or written directly through Db, which a rollback cannot undo.
        ADFUtils.rollback();
        faces.release();
        Db.exec("DELETE FROM SSO_LABELS WHERE LABEL_KEY = 'label.added'",
                "UPDATE SSO_SYSTEM_SETTINGS SET SMTP_HOST = '127.0.0.1'",
                "DELETE FROM SSO_AUDIT_MODIFICATIONS", "DELETE FROM HCM_DEPARTMENTS_HIERARCHY",
                "DELETE FROM SSO_LANGUAGES WHERE LANGUAGES_PK > 2");
    }

    @Test
    void labelsInTheSessionLanguageThenSystemLabelsThenMissing() throws Exception {
        // The login picks language 2, which gives the English label.
        assertEquals("Log out", GenLib.getResourceLabel("label.logout"));
        assertEquals("Resource Planning System", new ResourceBundleHashMap().get("label.systemName"));
        // A missing key yields a marked placeholder string rather than null or an exception.
        assertEquals("??? label.added_2_2 ???", GenLib.getMessage("label.added"));
        Db.exec("INSERT INTO SSO_LABELS (LABEL_KEY, LANGUAGES_FK, LABEL_VALUE) VALUES ('label.added', 2, 'Added')");
        // The row just inserted is not yet seen, so labels are cached until refreshLabels reloads
        // them.
        assertEquals("??? label.added_2_2 ???", GenLib.getMessage("label.added"));
        GenLib.refreshLabels();
        assertEquals("Added", GenLib.getMessage("label.added"));
        // Changing the language on the session's user info takes effect at once, with no refresh:
        // language 1 returns the Arabic label.
        GenLib.getUserInfo().setLanguagesFk(1);
        assertEquals("تسجيل الخروج", GenLib.getResourceLabel("label.logout"));
    }

    @Test
    void settingsAreReadOncePerSession() throws Exception {
        // The seeded settings values that the later comparisons rely on.
        assertEquals("127.0.0.1", GenLib.getSmtpHost());
        assertEquals("3025", GenLib.getSettingsEmailPort());
        assertEquals("erp@erp.local", GenLib.getEmailUserName());
        assertEquals("http://127.0.0.1:8180/kie-server/services/rest/server/", GenLib.getJBpmHost());
        assertEquals(11, GenLib.getUserSource());
        assertFalse(GenLib.isADUsers());
        assertTrue(GenLib.isDataBaseMySql());
        assertEquals("/tmp/erp-files/ocr/config.xml", GenLib.getOCRConfigFilePath());
        Db.exec("UPDATE SSO_SYSTEM_SETTINGS SET SMTP_HOST = 'mail.erp.local'");
        // The update is not seen in the same session, so settings are read once and kept.
        assertEquals("127.0.0.1", GenLib.getSmtpHost());
        faces.release();
        faces = new Faces("/mainpage.jspx");
        // A new request, with no login, reads the changed host, so the cache belongs to the
        // session.
        assertEquals("mail.erp.local", GenLib.getSmtpHost());
    }

    @Test
    void executeDmlWritesTheStatementToTheAudit() throws Exception {
        // Returns the affected row count.
        int changed = GenLib.executeDML("INSERT INTO SSO_LANGUAGES (LANGUAGES_PK, LANG_CODE) VALUES (3, 'fr')");
        // Committed before the row is read back through Db.
        ADFUtils.commit();
        assertEquals(1, changed);
        assertEquals("fr", Db.value("SELECT LANG_CODE FROM SSO_LANGUAGES WHERE LANGUAGES_PK = 3"));
        // The audit row holds transaction 37, user 1, the page name and the exact SQL text.
        assertEquals(1L, ((Number)Db.value("SELECT COUNT(*) FROM SSO_AUDIT_MODIFICATIONS WHERE TRANSACTION_FK = 37 AND USERS_FK = 1 " +
                                           "AND PAGE_NAME = 'mainpage' AND OPERATION_SQL = ?",
                                           "INSERT INTO SSO_LANGUAGES (LANGUAGES_PK, LANG_CODE) VALUES (3, 'fr')")).longValue());

        DBTransaction dbt = ADFUtils.getDefaultDBTransaction();
        // With an explicit transaction, the rollback undoes both the update and its audit row: the
        // audit count stays at 1.
        GenLib.executeDML("UPDATE SSO_LANGUAGES SET LANG_CODE = 'de' WHERE LANGUAGES_PK = 3", dbt);
        dbt.rollback();
        assertEquals("fr", Db.value("SELECT LANG_CODE FROM SSO_LANGUAGES WHERE LANGUAGES_PK = 3"));
        assertEquals(1L, ((Number)Db.value("SELECT COUNT(*) FROM SSO_AUDIT_MODIFICATIONS")).longValue());

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("p_title", "O'Neil");
        // The parameters are stored as name=value in REMARKS under transaction 41, with
        // COLUMN_DESC set to the report name. The apostrophe is kept as given.
        GenLib.insertAuditReport("languages", params);
        assertEquals("p_title=O'Neil", Db.value("SELECT REMARKS FROM SSO_AUDIT_MODIFICATIONS WHERE TRANSACTION_FK = 41 AND COLUMN_DESC = 'languages'"));
    }

    @Test
    void databaseHelpers() throws Exception {
        DBTransaction dbt = ADFUtils.getDefaultDBTransaction();
        // Returns MAX plus one: seeded keys 1 and 2 give 3, and with the filter on 'ar' (key 1)
        // the result is 2.
        assertEquals(new BigDecimal(3), GenLib.getNextMax(dbt, "SSO_LANGUAGES", "LANGUAGES_PK"));
        assertEquals(new BigDecimal(2), GenLib.getNextMax(dbt, "SSO_LANGUAGES", "LANGUAGES_PK", "LANG_CODE = 'ar'"));
        DBUtil.executeDML("INSERT INTO SSO_LABELS (LABEL_KEY, LANGUAGES_FK, LABEL_VALUE) VALUES ('label.added', 2, 'x')");
        // Right after the insert, the value returned for the sequence is expected to equal the
        // largest LABELS_PK.
        assertEquals(DBUtil.getQueryResultAsString("SELECT MAX(LABELS_PK) FROM SSO_LABELS"), GenLib.getPrimaryKeyValue(dbt, "SSO_LABELS_SEQ").toString());
        dbt.rollback();

        // Only the first row is returned, and get(0) is its first column: 'ar', the lowest key.
        TableRecord record = GenLib.getQueryResultAsTableRecord("SELECT LANG_CODE, RTL_FL FROM SSO_LANGUAGES ORDER BY LANGUAGES_PK");
        assertEquals("ar", record.get(0));
        // No rows gives null, not an empty record.
        assertNull(GenLib.getQueryResultAsTableRecord("SELECT 1 FROM SSO_LANGUAGES WHERE 1 = 0"));
        // Compared with compareTo so that a different scale, such as 2 against 2.0, still counts
        // as equal.
        assertEquals(0, new BigDecimal(2).compareTo(GenLib.getQueryResultAsBigDecimalWithNullResult("SELECT MAX(LANGUAGES_PK) FROM SSO_LANGUAGES")));
        assertNull(GenLib.getQueryResultAsBigDecimalWithNullResult("SELECT NULL"));
        // Given a mutable copy, since these helpers may change the map: the procedure test below
        // finds its map empty afterwards.
        assertNull(GenLib.callDbFunction("GET_USER_DEPARTMENTS_FK(:P_USER)", new HashMap<>(Map.of("P_USER", 1))));

        // The same list comes back whether the helper gets a plain connection or an ADF
        // transaction.
        assertEquals(List.of(1, 2), GenLib.getActiveLanguages(Db.connection()));
        assertEquals(List.of(1, 2), GenLib.getActiveDataLanguages(dbt));
        assertEquals(List.of(1, 2), GenLib.getActiveInterfaceLanguages(dbt));
        // The code lookup ignores case ("EN" gives 2), and an unknown code such as "fr" falls back
        // to 1.
        assertEquals(2, GenLib.getLanguageNoFromDB("EN"));
        assertEquals(1, GenLib.getLanguageNoFromDB("fr"));
        assertEquals(new BigDecimal(1), new GenLib().getUserGroup(new BigDecimal(2), new BigDecimal(10), new BigDecimal(1)));
        // An unmatched middle argument gives null rather than an exception.
        assertNull(new GenLib().getUserGroup(new BigDecimal(2), new BigDecimal(99), new BigDecimal(1)));
        // Login leaves the user under userKey in session scope, where EL can read it.
        assertEquals("System Administrator", BaseControllerUtil.evaluateEL("#{sessionScope.userKey.fullName}"));
    }

    @Test
    void procedureCallsFileCipherOfTheSessionAndExpressions() throws Exception {
        // A MySQL procedure made for this test only, dropped in finally even when an assertion
        // fails.
        Db.exec("CREATE PROCEDURE TEST_ADD_LANGUAGE(IN P_CODE VARCHAR(10)) INSERT INTO SSO_LANGUAGES (LANGUAGES_PK, LANG_CODE) VALUES (9, P_CODE)");
        try {
            Map<String, Object> params = new HashMap<>(Map.of("P_CODE", "tr"));
            GenLib.callDbProcedure("{call TEST_ADD_LANGUAGE(?)}", params);
            ADFUtils.commit();
            // After the call the parameter map is empty.
            assertTrue(params.isEmpty());
            assertEquals("tr", Db.value("SELECT LANG_CODE FROM SSO_LANGUAGES WHERE LANGUAGES_PK = 9"));
        } finally {
            Db.exec("DROP PROCEDURE TEST_ADD_LANGUAGE");
        }

        java.nio.file.Path plain = java.nio.file.Files.createTempFile("plain", ".txt");
        java.nio.file.Files.writeString(plain, "secret text");
        // encryptFile takes its key from the session attribute "password". An 8-character value
        // works, and the 5-character value below makes it throw IOException. decrypt with the same
        // key given explicitly restores the text.
        faces.session.setAttribute("password", "s3cr3t!!");
        GenLib.encryptFile(plain.toString(), plain + ".enc");
        assertEquals("secret text", java.nio.file.Files.readString(GenLib.decrypt(plain + ".enc", "s3cr3t!!").toPath()));
        faces.session.setAttribute("password", "short");
        assertThrows(java.io.IOException.class, () -> GenLib.encryptFile(plain.toString(), plain + ".short"));

        BaseMenuBean page = new BaseMenuBean();
        // Registered in the request map so that EL resolves pageBean to this instance.
        faces.context.getExternalContext().getRequestMap().put("pageBean", page);
        BaseControllerUtil.invokeEL("#{pageBean.skin4}");
        assertEquals("SDstyle4", page.getCurrentSkin());
        oracle.adf.view.rich.component.rich.input.RichInputText input = new oracle.adf.view.rich.component.rich.input.RichInputText();
        input.setId("email");
        // Marks the event's component invalid and queues the message under the component id
        // "email".
        BaseControllerUtil.addValidationErrorMessage("Wrong", new javax.faces.event.ValueChangeEvent(input, null, "x"));
        assertFalse(input.isValid());
        assertEquals("Wrong", faces.context.getMessageList("email").get(0).getSummary());
    }

    @Test
    void circularReferenceIsRefused() throws Exception {
        // The chain runs from parent 10 to child 20 and from 20 to child 30, so 30's ancestors are
        // 20 and 10.
        Db.exec("INSERT INTO HCM_DEPARTMENTS_HIERARCHY (PARENT_DEPARTMENT, CHILD_DEPARTMENT) VALUES (10, 20), (20, 30)");
        DBTransaction dbt = ADFUtils.getDefaultDBTransaction();
        String sql = "SELECT PARENT_DEPARTMENT FROM HCM_DEPARTMENTS_HIERARCHY WHERE CHILD_DEPARTMENT = ?";
        // Placing 40 under 30 walks up 30, 20, 10 and then finds no parent; 40 is never met, so
        // nothing is thrown.
        BaseControllerUtil.preventCircularReference(dbt, sql, new BigDecimal(40), "40", new BigDecimal(30), "PARENT_DEPARTMENT", "error.circularRef1");
        // Placing 10 under 30 meets 10 on the walk up, and the message is built from
        // error.circularRef1 and the id "10".
        JboException e = assertThrows(JboException.class, () -> BaseControllerUtil.preventCircularReference(
            dbt, sql, new BigDecimal(10), "10", new BigDecimal(30), "PARENT_DEPARTMENT", "error.circularRef1"));
        assertEquals("Circular reference -- 10 -- a record cannot be its own parent", e.getMessage());
        // A record given itself as parent is refused at once.
        assertThrows(JboException.class, () -> BaseControllerUtil.preventCircularReference(
            dbt, sql, new BigDecimal(30), "30", new BigDecimal(30), "PARENT_DEPARTMENT", "error.circularRef1"));
        // A wrong column name must still end in JboException within ten seconds instead of
        // looping.
        assertTimeoutPreemptively(java.time.Duration.ofSeconds(10), () -> assertThrows(JboException.class, () -> BaseControllerUtil
            .preventCircularReference(dbt, sql, new BigDecimal(40), "40", new BigDecimal(30), "PARENT_DEPARTMENT_FK", "error.circularRef1")));
    }
}
