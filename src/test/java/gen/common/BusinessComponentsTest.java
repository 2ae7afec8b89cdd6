/*
 * Exercises the ADF base classes against the components.sql fixture with an admin login, defining
 * a Users view object for each test. After each test it rolls back, releases the context, and
 * deletes the audit rows and any user above 303, so committed inserts do not pile up. Tests commit
 * through ADFUtils, then read the database through Db to see what the base classes wrote. Other
 * tests drive GenLib and BaseControllerUtil helpers by iterator name and check which keys remain
 * in the view object.
 */
package gen.common;

import static gen.test.Components.define;
import static gen.test.Components.keys;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sd.util.adf.ADFUtils;

import gen.test.Components;
import gen.test.Db;
import gen.test.Faces;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.List;

import oracle.adf.model.BindingContext;
import oracle.adf.model.binding.DCBindingContainer;
import oracle.adf.model.binding.DCIteratorBinding;
import oracle.adf.view.rich.component.rich.data.RichTable;
import oracle.adf.view.rich.event.DialogEvent;
import oracle.binding.OperationBinding;
import oracle.jbo.JboException;
import oracle.jbo.Row;
import oracle.jbo.ViewCriteriaItem;
import oracle.jbo.server.ViewObjectImpl;
import oracle.jbo.uicli.binding.JUCtrlListBinding;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The ADF base classes at work: audited entities, view objects, the application module, and the data filters. */
class BusinessComponentsTest {
    private Faces faces;
    private ViewObjectImpl users;

    @BeforeAll
    static void fixture() throws Exception {
        Db.script("/db/components.sql");
    }

    @AfterAll
    static void clean() throws Exception {
        Db.script("/db/components-clean.sql");
    }

    @BeforeEach
    void login() throws Exception {
        faces = new Faces("/mainpage.jspx");
        faces.login("admin", "Admin@123", "2", "1", "10", 2);
        users = define("Users", Components.USERS, "SELECT * FROM SSO_USERS ORDER BY USERS_PK");
    }

    @AfterEach
    void release() throws Exception {
        ADFUtils.rollback();
        faces.release();
        Db.exec("DELETE FROM SSO_AUDIT_MODIFICATIONS", "DELETE FROM SSO_USERS WHERE USERS_PK > 303");
    }

    /**
     * Builds one string for each SSO_USERS audit row of the given transaction, joining the
     * requested columns with a pipe in column-name order. A SQL NULL prints as null, as in
     * MOBILE_NO|null|+966500000009.
     */
    private static List<Object> audit(int transaction, String columns) throws Exception {
        List<Object> rows = new java.util.ArrayList<Object>();
        try (java.sql.Connection con = Db.connection();
             java.sql.ResultSet rs = con.createStatement().executeQuery("SELECT " + columns + " FROM SSO_AUDIT_MODIFICATIONS WHERE TRANSACTION_FK = " +
                                                                        transaction + " AND TABLE_NAME = 'SSO_USERS' ORDER BY COLUMN_NAME")) {
            while (rs.next()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    sb.append(i > 1 ? "|" : "").append(rs.getString(i));
                rows.add(sb.toString());
            }
        }
        return rows;
    }

    @Test
    void auditedInsertUpdateAndDelete() throws Exception {
        // After the insert and commit, the creation columns are filled from the login (created by
        // 1, department 10). Transaction 34 gets one audit row for each set column plus the key,
        // each carrying user 1 and page mainpage.
        Row row = users.createRow();
        users.insertRow(row);
        row.setAttribute("UserName", "clerk");
        row.setAttribute("FullNameEn", "Clerk");
        row.setAttribute("Email", "c@erp.com");
        ADFUtils.commit();
        String pk = row.getAttribute("UsersPk").toString();
        assertEquals("1|10", Db.value("SELECT CONCAT(CREATED_BY, '|', USER_DEPARTMENT_FK) FROM SSO_USERS WHERE CREATION_DATE IS NOT NULL AND USERS_PK = " + pk));
        assertEquals(List.of("EMAIL|c@erp.com|" + pk + "|1|mainpage", "FULL_NAME_EN|Clerk|" + pk + "|1|mainpage",
                             "USER_NAME|clerk|" + pk + "|1|mainpage", "USERS_PK|" + pk + "|" + pk + "|1|mainpage"),
                     audit(34, "COLUMN_NAME, NEW_VALUE, TABLE_RECORD_FK, USERS_FK, PAGE_NAME"));
        // A plain commit adds the success popup script. commitWithoutMessage below adds none, so
        // the count stays at 1.
        assertTrue(faces.scripts.get(0).contains("page1:successPopup"));

        row.setAttribute("Email", "d@erp.com");
        row.setAttribute("MobileNo", "+966500000009");
        ADFUtils.commitWithoutMessage();
        assertEquals(1, faces.scripts.size());
        assertEquals("1|d@erp.com", Db.value("SELECT CONCAT(MODIFIED_BY, '|', EMAIL) FROM SSO_USERS WHERE MODIFIED_DATE IS NOT NULL AND USERS_PK = " + pk));
        // The update is audited in transaction 35, covering only the two changed columns with
        // their old and new values.
        assertEquals(List.of("EMAIL|c@erp.com|d@erp.com", "MOBILE_NO|null|+966500000009"), audit(35, "COLUMN_NAME, OLD_VALUE, NEW_VALUE"));

        // The raw statement is audited with the user and page under transaction 37, while the
        // entity delete below is audited under 36.
        BaseAuditEntityImpl.createAuditForSQL(Components.AUDIT.createInstance2(ADFUtils.getDefaultDBTransaction(), null),
                                              ADFUtils.getDefaultDBTransaction(), "DELETE FROM SSO_USERS WHERE USERS_PK = " + pk);
        row.remove();
        ADFUtils.commit();
        assertEquals("1|mainpage", Db.value("SELECT CONCAT(USERS_FK, '|', PAGE_NAME) FROM SSO_AUDIT_MODIFICATIONS WHERE TRANSACTION_FK = 37 " +
                                            "AND DB_USER IS NOT NULL AND OPERATION_SQL = ?", "DELETE FROM SSO_USERS WHERE USERS_PK = " + pk));
        assertNull(Db.value("SELECT USER_NAME FROM SSO_USERS WHERE USERS_PK = " + pk));
        // The delete audit sits on the key column, and its old value lists the row's columns as
        // NAME = value pairs joined by commas.
        String deleted = audit(36, "COLUMN_NAME, TABLE_RECORD_FK, OLD_VALUE").get(0).toString();
        assertTrue(deleted.startsWith("USERS_PK|" + pk + "|USERS_PK = " + pk + ", USER_NAME = clerk") && deleted.contains("EMAIL = d@erp.com"), deleted);
    }

    @Test
    void attributesNeedTheScreensInsertOrUpdatePrivilege() throws Exception {
        // On readonly.jspx, setting an attribute throws JboException for both an existing row and
        // a new one. Back on mainpage the same change is allowed.
        faces.context.getViewRoot().setViewId("/readonly.jspx");
        users.setCurrentRow(users.getAllRowsInRange()[1]);
        assertThrows(JboException.class, () -> users.getCurrentRow().setAttribute("Email", "x@erp.com"));
        Row row = users.createRow();
        assertThrows(JboException.class, () -> row.setAttribute("UserName", "x"));
        faces.context.getViewRoot().setViewId("/mainpage.jspx");
        users.getCurrentRow().setAttribute("Email", "x@erp.com");
    }

    @Test
    void rollbackKeepsTheCurrentRowOfTheApplicationsViewObjects() throws Exception {
        // Languages comes from the test's component helper, while PlainLanguages is a bare query
        // view object. After rollback, Languages keeps key 3 as its current row, and the plain one
        // is back on key 1.
        ViewObjectImpl languages = define("Languages", null, "SELECT LANGUAGES_PK, LANG_CODE FROM SSO_LANGUAGES ORDER BY LANGUAGES_PK");
        ViewObjectImpl plain = Components.am().createViewObjectFromQueryStmt("PlainLanguages", "SELECT LANGUAGES_PK FROM SSO_LANGUAGES ORDER BY LANGUAGES_PK");
        languages.setCurrentRow(languages.getAllRowsInRange()[2]);
        plain.setCurrentRow(plain.getAllRowsInRange()[2]);
        ADFUtils.rollback();
        assertEquals("3", languages.getCurrentRow().getAttribute("LanguagesPk").toString());
        assertEquals("1", plain.getCurrentRow().getAttribute("LanguagesPk").toString());
    }

    @Test
    void failingQueryIsPrintedWithItsBindVariables() {
        // The query names a missing column, so executing it fails. System.err is captured
        // meanwhile and restored in finally.
        ViewObjectImpl broken = define("Broken", null, "SELECT NO_SUCH FROM SSO_LANGUAGES WHERE LANG_CODE = :code");
        broken.setNamedWhereClauseParam("code", "en");
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            assertThrows(JboException.class, broken::executeQuery);
        } finally {
            System.setErr(err);
        }
        // The printed report names the view object, the query text, and each bind variable with
        // its value.
        assertTrue(printed.toString().contains("Exception in Broken"), printed.toString());
        assertTrue(printed.toString().contains("---query--- SELECT NO_SUCH FROM SSO_LANGUAGES WHERE LANG_CODE = :code"));
        assertTrue(printed.toString().contains("--- Name: code Value: en"));
    }

    @Test
    void stringCriteriaSearchContainsWithoutCase() {
        // String criteria on this view object match a substring regardless of case, so clerk finds
        // users 301 and 302. The same criteria on a plain ViewObjectImpl over the same definition
        // find no rows.
        users.applyViewCriteria(new ViewCriteriaItem(users.findAttributeDef("FullNameEn"), "clerk"));
        users.executeQuery();
        assertEquals(List.of("301", "302"), keys(users));
        ViewObjectImpl plain = Components.am().createViewObject("PlainUsers", ViewObjectImpl.class, Components.USERS, null);
        plain.applyViewCriteria(new ViewCriteriaItem(plain.findAttributeDef("FullNameEn"), "clerk"));
        plain.executeQuery();
        assertEquals(0, plain.getRowCount());
    }

    @Test
    void deleteWithConfirmation() throws Exception {
        DCBindingContainer bindings = (DCBindingContainer)BindingContext.getCurrent().getCurrentBindingsEntry();
        // The Delete operation binding is replaced by one that removes the current row, so the
        // listener's outcome shows in the row set and the database.
        bindings.put("Delete", (OperationBinding)() -> {
            users.getCurrentRow().remove();
            return null;
        });
        RichTable table = new RichTable();
        table.setId("t1");
        faces.context.getViewRoot().getChildren().add(table);
        // These session attributes name the delete operation, the view object and the table id t1
        // that the listener works with.
        faces.session.setAttribute("deleteParam", "Delete");
        faces.session.setAttribute("viewParam", "Users");
        faces.session.setAttribute("refreshParam", "t1");
        BaseBean bean = new BaseBean();

        users.setCurrentRow(users.getAllRowsInRange()[1]);
        // Answering no removes nothing, and the four rows stay.
        bean.deleteDialogListener(new DialogEvent(table, DialogEvent.Outcome.no));
        assertEquals(4, users.getRowCount());
        // Deleting user 301 is refused: its row stays in the database, the noDeletePopup script is
        // added, and finance remains the current row.
        bean.deleteDialogListener(new DialogEvent(table, DialogEvent.Outcome.ok));
        assertEquals("finance", Db.value("SELECT USER_NAME FROM SSO_USERS WHERE USERS_PK = 301"));
        assertTrue(faces.scripts.get(faces.scripts.size() - 1).contains("page1:noDeletePopup"));
        assertEquals("finance", users.getCurrentRow().getAttribute("UserName"));

        // The edit to user 303 is rolled back before the confirmed delete, which then removes that
        // row from the database. The row is inserted again afterwards, because the cleanup after
        // each test keeps only keys up to 303.
        users.setCurrentRow(users.getAllRowsInRange()[3]);
        users.getCurrentRow().setAttribute("FullNameEn", "Changed");
        ADFUtils.rollback();
        assertEquals("Head Office", users.getCurrentRow().getAttribute("FullNameEn"));
        bean.deleteDialogListener(new DialogEvent(table, DialogEvent.Outcome.ok));
        assertNull(Db.value("SELECT USER_NAME FROM SSO_USERS WHERE USERS_PK = 303"));
        Db.exec("INSERT INTO SSO_USERS (USERS_PK, USER_NAME, FULL_NAME_EN, USER_DEPARTMENT_FK, DEPARTMENTS_FK) VALUES (303, 'head', 'Head Office', 10, 10)");
    }

    @Test
    void confirmDialogCommitsOrRollsBackThenNavigates() throws Exception {
        BaseMenuBean bean = new BaseMenuBean();
        // With the answer no, confirmDialog commits the pending e-mail change and clears
        // navFormKey. With the answer ok, it rolls the next change back, both in the database and
        // in the row.
        users.getAllRowsInRange()[1].setAttribute("Email", "kept@erp.com");
        faces.session.setAttribute("navFormKey", "mainpage");
        bean.confirmDialog(new DialogEvent(faces.context.getViewRoot(), DialogEvent.Outcome.no));
        assertEquals("kept@erp.com", Db.value("SELECT EMAIL FROM SSO_USERS WHERE USERS_PK = 301"));
        assertNull(faces.session.getAttribute("navFormKey"));
        users.getAllRowsInRange()[1].setAttribute("Email", "dropped@erp.com");
        bean.confirmDialog(new DialogEvent(faces.context.getViewRoot(), DialogEvent.Outcome.ok));
        assertEquals("kept@erp.com", Db.value("SELECT EMAIL FROM SSO_USERS WHERE USERS_PK = 301"));
        assertEquals("kept@erp.com", users.getAllRowsInRange()[1].getAttribute("Email"));
    }

    @Test
    void dataFiltersByUserType() throws Exception {
        define("Depts", null, "SELECT DEPARTMENTS_PK, SECURITY_LEVELS_FK AS DEPT_SECURITY_FK, SECURITY_LEVELS_FK AS DOCUMENT_SECURITY_FK, " +
                              "DEPARTMENTS_PK AS USER_DEPARTMENT_FK FROM HCM_DEPARTMENTS ORDER BY DEPARTMENTS_PK");
        ViewObjectImpl depts = (ViewObjectImpl)ADFUtils.getViewObjectFromAppModule("Depts");
        UserInfo user = GenLib.getUserInfo();
        // Each case sets a user type and gives the department keys left first by the hierarchy
        // filter and then by the security filters. The two security variants give the same result.
        String[][] expected = { { "26", "[10, 20, 30]", "[10, 30]" }, { "27", "[10, 20]", "[10]" }, { "28", "[10]", "[10]" } };
        for (String[] e : expected) {
            user.setUserTypeFk(new BigDecimal(e[0]));
            GenLib.filterByDepartmentsHierarchy("DeptsIterator");
            assertEquals(e[1], keys(depts).toString(), "hierarchy for " + e[0]);
            GenLib.filterByDepartmentAndSecurityLevels("DeptsIterator", "DEPARTMENTS_PK", "USER_DEPARTMENT_FK");
            assertEquals(e[2], keys(depts).toString(), "department and security for " + e[0]);
            GenLib.filterByDepartmentsAndDepartmentsSecurityLevels("DeptsIterator", "DEPARTMENTS_PK", "USER_DEPARTMENT_FK");
            assertEquals(e[2], keys(depts).toString());
        }
        // User type 28 is still set from the last case, and with it the department and document
        // security filters each leave 10 and 30.
        GenLib.filterDepartmentsBySecurityLevels("DeptsIterator");
        assertEquals("[10, 30]", keys(depts).toString());
        GenLib.filterDocumentsBySecurityLevels("DeptsIterator");
        assertEquals("[10, 30]", keys(depts).toString());

        ViewObjectImpl jobs = define("Jobs", null, "SELECT JOBS_PK, JOBS_PK AS JOBS_FK, JOBS_PK AS SPECIALITY_FK, JOBS_PK AS CATEGORIES_FK FROM HCM_JOBS ORDER BY JOBS_PK");
        // Each jobs filter replaces the one before rather than stacking: the speciality filter
        // leaves 2 and 3 even though the jobs filter had left 1 and 3.
        GenLib.filterByJobsSecurity("JobsIterator", "JOBS_FK");
        assertEquals("[1, 3]", keys(jobs).toString());
        GenLib.filterByJobSpecialitiesSecurity("JobsIterator", "SPECIALITY_FK");
        assertEquals("[2, 3]", keys(jobs).toString());
        GenLib.filterByCategory("JobsIterator", "CATEGORIES_FK");
        assertEquals("[1]", keys(jobs).toString());
        // The where clause built for type 27 on USER_TYPE_FK keeps users 301 to 303.
        users.setWhereClause(GenLib.getFiterUsersByTypesWhereClause(27, "USER_TYPE_FK"));
        users.executeQuery();
        assertEquals("[301, 302, 303]", keys(users).toString());
    }

    @Test
    void viewObjectHelpers() throws Exception {
        // getRowByPk finds the row whose key column equals 303. Counting an unknown view object
        // returns 0 instead of throwing.
        assertEquals("head", GenLib.getRowByPk("Users", 303, "USERS_PK").getAttribute("UserName"));
        assertEquals(4, GenLib.getCountRowsOfVo("Users"));
        assertEquals(0, GenLib.getCountRowsOfVo("NoSuchView"));
        assertTrue(GenLib.isValid("UsersIterator", "Email"));
        assertFalse(GenLib.isValid("UsersIterator", "EmployeesFk"));
        // isDataFound is true when some row satisfies the expression, as head in department 10
        // does, and false when none does.
        assertTrue(GenLib.isDataFound("UsersIterator", "UserName == 'head' && DepartmentsFk == 10"));
        assertFalse(GenLib.isDataFound("UsersIterator", "UserName == 'nobody'"));
        define("Languages", null, "SELECT LANGUAGES_PK FROM SSO_LANGUAGES");
        // getGroovySum returns the total of the attribute over all rows as text: here the language
        // keys add up to 15.
        assertEquals("15", BaseControllerUtil.getGroovySum("LanguagesIterator", "LanguagesPk"));

        ViewObjectImpl depts = define("Depts", null, "SELECT DEPARTMENTS_PK FROM HCM_DEPARTMENTS");
        ((DCBindingContainer)BindingContext.getCurrent().getCurrentBindingsEntry())
            .put("DepartmentsLov", new JUCtrlListBinding(new DCIteratorBinding(depts)));
        // The where clause is applied to the view object behind DepartmentsLov and leaves
        // department 20. The call for EmployeesFk leaves that list as it was, and the users'
        // current row survives both calls.
        BaseControllerUtil.setCustomListWhereClause("UsersIterator", "UserName", "DepartmentsLov", "DEPARTMENTS_PK = 20");
        assertEquals("[20]", keys(depts).toString());
        BaseControllerUtil.setCustomListWhereClause("UsersIterator", "EmployeesFk", "DepartmentsLov", "DEPARTMENTS_PK = 30");
        assertEquals("[20]", keys(depts).toString());
        assertNotNull(users.getCurrentRow());
    }
}
