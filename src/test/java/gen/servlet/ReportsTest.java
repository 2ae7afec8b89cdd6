/*
 * Tests report output end to end: a page's runReport runs inside mocked Faces, then
 * JasperReportsCallerServlet is called directly and its bytes are read as PDF, Word, Excel and
 * CSV. Setup compiles languages.jrxml into a temporary folder, points system 2's report path
 * there, and seeds the report, its titles in two languages and its parameters. Cleanup resets the
 * path and empties those tables and the audit table. Order matters: runReport or GenLib.runReport
 * must run before each fetch, because the servlet shares the Faces request and session with it.
 */
package gen.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gen.common.BaseBean;
import gen.common.GenLib;
import gen.test.Db;
import gen.test.Faces;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.faces.component.UICommand;
import javax.faces.event.ActionEvent;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

import com.sd.util.adf.ADFUtils;

import net.sf.jasperreports.engine.JasperCompileManager;

import oracle.jbo.server.ApplicationModuleImpl;

import org.apache.myfaces.test.mock.MockHttpServletResponse;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** runReport as a page calls it, then the report fetched from the servlet in each type. */
class ReportsTest {
    private static Path reports;
    private Faces faces;

    @BeforeAll
    static void report() throws Exception {
        reports = Files.createTempDirectory("erp-reports");
        // The report is compiled once for the whole class, and the file is named after the report
        // key 'languages' seeded below.
        JasperCompileManager.compileReportToFile(ReportsTest.class.getResource("/reports/languages.jrxml").getPath(),
                                                 reports.resolve("languages.jasper").toString());
        // Points system 2, the one the test logs in to, at the temporary folder, with a trailing
        // slash. Titles and the header label come in language 1 and language 2; the test logs in
        // with 2 and expects the English rows. p_lang_code is tied to the screen attribute
        // LangCode, and p_label_header to none.
        Db.exec("UPDATE SSO_SYSTEMS SET REPORTS_PATH = '" + reports + "/' WHERE SYSTEMS_PK = 2",
                "INSERT INTO SSO_REPORT (REPORT_PK, REPORT_CODE) VALUES ('languages', 'LANG-01')",
                "INSERT INTO SSO_REPORT_TL (REPORT_FK, LANGUAGES_FK, REPORT_TITLE) VALUES ('languages', 1, 'اللغات'), ('languages', 2, 'Languages')",
                "INSERT INTO SSO_REPORT_PARAMETERS (REPORT_PARAMETERS_PK, REPORT_FK, PARAMETER_NAME, PARAMETER_TYPE_FK, PARAMETER_SCREEN_ATTRIBUTE) VALUES " +
                "(1, 'languages', 'p_label_header', 43, NULL), (2, 'languages', 'p_lang_code', 42, 'LangCode')",
                "INSERT INTO SSO_REPORT_PARAMETERS_TL (REPORT_PARAMETERS_FK, LANGUAGES_FK, LABEL_VALUE) VALUES (1, 1, 'قائمة اللغات'), (1, 2, 'Language list')");
    }

    @AfterAll
    static void clean() throws Exception {
        // Deletes all rows of these tables, not only the seeded ones, removing labels and titles
        // before the report rows they refer to. The report path is set to a fixed value, not to
        // the one it held before setup.
        Db.exec("UPDATE SSO_SYSTEMS SET REPORTS_PATH = '/tmp/erp-files/erp/reports/' WHERE SYSTEMS_PK = 2",
                "DELETE FROM SSO_REPORT_PARAMETERS_TL", "DELETE FROM SSO_REPORT_PARAMETERS", "DELETE FROM SSO_REPORT_TL",
                "DELETE FROM SSO_REPORT", "DELETE FROM SSO_AUDIT_MODIFICATIONS");
    }

    @AfterEach
    void release() {
        // Each test builds a Faces that replaces the process-wide Faces factories, so it is
        // released after every test.
        faces.release();
    }

    /**
     * Calls doGet with the Faces request, so the servlet sees the same session that login and
     * runReport filled, and captures what it writes. The stream is always ready and ignores write
     * listeners, so output lands byte by byte in the buffer as it is written.
     */
    private byte[] fetch() throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        MockHttpServletResponse response = new MockHttpServletResponse();
        response.setOutputStream(new ServletOutputStream() {
            public void write(int b) {
                buffer.write(b);
            }

            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener listener) {
            }
        });
        new JasperReportsCallerServlet().doGet(faces.request, response);
        return buffer.toByteArray();
    }

    /**
     * Returns the named entry of a zip package as UTF-8 text, or null when no entry has that name.
     */
    private static String unzip(byte[] zip, String entry) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; )
                if (e.getName().equals(entry))
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        return null;
    }

    @Test
    void runReportThenFetchItInEachType() throws Exception {
        faces = new Faces("/languages.jspx");
        // Logs in to system 2, whose report path setup changed, with language 2, so titles and
        // labels resolve to the English rows.
        faces.login("admin", "Admin@123", "2", "1", "10", 2);
        ((ApplicationModuleImpl)ADFUtils.getDefaultApplicationModuleForDataControl())
            .createViewObjectFromQueryStmt("ReportParametersRVO1", "SELECT 'en' AS LANG_CODE, CAST(25 AS DECIMAL(2)) AS TYPE_FK");
        // The query view object ReportParametersRVO1 made above gives LANG_CODE 'en', and the
        // remarks checked below show it as p_lang_code=en through the screen attribute LangCode.
        // The button carries the report key as its reportName attribute, as a page's command
        // would.
        UICommand button = new UICommand();
        button.getAttributes().put("reportName", "languages");
        new BaseBean().runReport(new ActionEvent(button));

        // runReport opens the servlet in a new window, and that script is the last one
        // ScriptRenderKit recorded.
        assertEquals("window.open(\"/JasperReportsCallerServlet\");", faces.scripts.get(faces.scripts.size() - 1));
        // The run is audited with its parameter values in REMARKS. The expected
        // p_report_title=Languages is the language 2 title, not one of the parameter rows.
        String remarks = (String)Db.value("SELECT REMARKS FROM SSO_AUDIT_MODIFICATIONS WHERE TRANSACTION_FK = 41 AND COLUMN_DESC = 'languages' AND USERS_FK = 1 AND PAGE_NAME = 'languages'");
        assertTrue(remarks.contains("p_lang_code=en") && remarks.contains("p_label_header=Language list") && remarks.contains("p_report_title=Languages"), remarks);

        // The first fetch is read as PDF. 'LANG-01 Languages by admin' joins the report code, the
        // English title and the logged-in user name, and 'ar' and 'en' are expected in the text
        // too.
        try (PDDocument pdf = PDDocument.load(fetch())) {
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text.contains("LANG-01 Languages by admin") && text.contains("Language list") && text.contains("ar") && text.contains("en"), text);
        }
        // Runs the same report again with type 24, and the next fetch is checked as a Word package
        // through word/document.xml.
        GenLib.runReport("languages", 24);
        assertTrue(unzip(fetch(), "word/document.xml").contains("LANG-01 Languages by admin"));
        // Type 23 yields a spreadsheet package. The label may be stored inline in the sheet or in
        // the shared strings table, so both entries are tried.
        GenLib.runReport("languages", 23);
        byte[] xlsx = fetch();
        assertTrue(unzip(xlsx, "xl/worksheets/sheet1.xml").contains("Language list") || unzip(xlsx, "xl/sharedStrings.xml").contains("Language list"));
        // Type 22 yields CSV text, where each language code is expected beside an Arabic-Indic
        // digit: ar with one and en with two.
        GenLib.runReport("languages", 22);
        String csv = new String(fetch(), StandardCharsets.UTF_8);
        assertTrue(csv.contains("ar,\u0661") && csv.contains("en,\u0662"), csv);
    }
}
