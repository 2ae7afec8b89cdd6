/*
 * Each test runs against the components.sql fixture, which is loaded once for the class, and
 * starts with a fresh admin login and a Languages view object that the tests address as
 * LanguagesIterator. Each test ends with a rollback, so attribute changes made through the bean do
 * not carry into the next test. Two small helpers build the JSF events the bean's listeners take:
 * a value-change event carrying the new value, and an action event whose command holds the
 * iterator and attribute names. The tests drive BaseMenuBean through its inherited BaseBean
 * methods. They read the results back from view object rows, the database, files on disk, an
 * output stream or the faces message list.
 */
package gen.common;

import static gen.test.Components.define;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sd.hijri.common.HijriUtil;
import com.sd.util.adf.ADFUtils;

import gen.test.Components;
import gen.test.Db;
import gen.test.Faces;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;

import javax.faces.component.UICommand;
import javax.faces.component.UIInput;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;

import oracle.adf.model.binding.DCIteratorBinding;
import oracle.adf.view.rich.component.rich.data.RichColumn;
import oracle.adf.view.rich.component.rich.data.RichTable;
import oracle.adf.view.rich.component.rich.input.RichInputDate;
import oracle.adf.view.rich.component.rich.input.RichInputText;
import oracle.adf.view.rich.component.rich.layout.RichPanelFormLayout;
import oracle.adf.view.rich.event.DialogEvent;
import oracle.adf.view.rich.event.PopupCanceledEvent;
import oracle.jbo.Row;
import oracle.jbo.server.ViewObjectImpl;
import oracle.jbo.uicli.binding.JUCtrlHierBinding;

import org.apache.myfaces.trinidad.model.CollectionModel;
import org.apache.myfaces.trinidad.model.UploadedFile;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** BaseBean's jobs over iterators: selection, translations, files, form helpers and the Excel export. */
class BaseBeanTest {
    private Faces faces;
    /**
     * Redefined in every login, so each test starts from the query's rows in key order with no
     * attribute values set by an earlier test.
     */
    private ViewObjectImpl languages;
    private BaseMenuBean bean;

    @BeforeAll
    static void fixture() throws Exception {
        Db.script("/db/components.sql");
    }

    @AfterAll
    static void clean() throws Exception {
        // Undoes the fixture once all tests in the class have run.
        Db.script("/db/components-clean.sql");
    }

    @BeforeEach
    void login() throws Exception {
        faces = new Faces("/mainpage.jspx");
        faces.login("admin", "Admin@123", "2", "1", "10", 2);
        languages = define("Languages", null, "SELECT LANGUAGES_PK, LANG_CODE FROM SSO_LANGUAGES ORDER BY LANGUAGES_PK");
        bean = new BaseMenuBean();
    }

    @AfterEach
    void release() {
        // Drops the uncommitted attribute changes a test made through the bean before the faces
        // context is released.
        ADFUtils.rollback();
        faces.release();
    }

    /**
     * The event has a bare UIInput source and a null old value, and the tests here depend only on
     * the new value.
     */
    private ValueChangeEvent change(Object value) {
        return new ValueChangeEvent(new UIInput(), null, value);
    }

    /**
     * The iterator and attribute names travel as attributes of the source command, under the keys
     * iteratorName and attributeName. A null attribute leaves that key out, because printQuery
     * needs only the iterator.
     */
    private ActionEvent action(String iterator, String attribute) {
        UICommand command = new UICommand();
        command.getAttributes().put("iteratorName", iterator);
        if (attribute != null)
            command.getAttributes().put("attributeName", attribute);
        return new ActionEvent(command);
    }

    @Test
    void rowSelection() {
        // selectAll stores the Boolean choice on every row in range as the number 1. On the next
        // call the string false is accepted too and gives 0, which is checked on the fifth row.
        bean.selectAll(change(Boolean.TRUE), "LanguagesIterator", "Selected");
        for (Row row : languages.getAllRowsInRange())
            assertEquals(1, row.getAttribute("Selected"));
        bean.selectAll(change("false"), "LanguagesIterator", "Selected");
        assertEquals(0, languages.getAllRowsInRange()[4].getAttribute("Selected"));
        // tick and untick act only on the current row, setting Selected to 1 and then back to 0.
        bean.tick(action("LanguagesIterator", "Selected"));
        assertEquals(1, languages.getCurrentRow().getAttribute("Selected"));
        bean.untick(action("LanguagesIterator", "Selected"));
        assertEquals(0, languages.getCurrentRow().getAttribute("Selected"));
    }

    @Test
    void translations() throws Exception {
        // Reports is the master, and ReportsTl holds the per-language titles of report r1 ordered
        // by language, so indexes 0 and 1 are the first two languages.
        ViewObjectImpl reports = define("Reports", Components.REPORTS, "SELECT * FROM SSO_REPORT ORDER BY REPORT_PK");
        ViewObjectImpl titles = define("ReportsTl", Components.REPORTS_TL, "SELECT * FROM SSO_REPORT_TL WHERE REPORT_FK = 'r1' ORDER BY LANGUAGES_FK");
        // A master title change reaches only one detail row: row 1 takes Annual, while row 0 keeps
        // its stored text.
        bean.masterTranslationChanged(change("Annual"), "ReportsIterator", "ReportPk", "ReportsTlIterator", "ReportTitle");
        assertEquals("تقرير", titles.getAllRowsInRange()[0].getAttribute("ReportTitle"));
        assertEquals("Annual", titles.getAllRowsInRange()[1].getAttribute("ReportTitle"));
        titles.setCurrentRow(titles.getAllRowsInRange()[1]);
        // A detail change is copied to the master's ReportCode for only one of the detail rows.
        // R-9 set on row 1 sticks, while R-0 set on row 0 leaves the master at R-9.
        bean.detailTranslationChanged(change("R-9"), "ReportsIterator", "ReportCode", "ReportsTlIterator");
        titles.setCurrentRow(titles.getAllRowsInRange()[0]);
        bean.detailTranslationChanged(change("R-0"), "ReportsIterator", "ReportCode", "ReportsTlIterator");
        assertEquals("R-9", reports.getCurrentRow().getAttribute("ReportCode"));

        reports.setCurrentRow(reports.getAllRowsInRange()[1]);
        reports.getCurrentRow().setAttribute("ReportCode", "R-22");
        // Cancelling the popup reverts the current master row's pending change from R-22 back to
        // R-2 and keeps r2 as the current row.
        bean.cancelTranslation(new PopupCanceledEvent(new UIInput()), "ReportsIterator");
        assertEquals("r2", reports.getCurrentRow().getAttribute("ReportPk"));
        assertEquals("R-2", reports.getCurrentRow().getAttribute("ReportCode"));

        reports.getCurrentRow().setAttribute("ReportCode", "R-22");
        // commitTranslation writes to the database and keeps r2 current. The no-preserve variant
        // below leaves the first row, r1, current, and the row-key variant moves back to the key
        // it is given.
        bean.commitTranslation(new DialogEvent(new UIInput(), DialogEvent.Outcome.ok), "ReportsIterator");
        assertEquals("R-22", Db.value("SELECT REPORT_CODE FROM SSO_REPORT WHERE REPORT_PK = 'r2'"));
        assertEquals("r2", reports.getCurrentRow().getAttribute("ReportPk"));
        bean.commitTranslationWithNoPreserveRow(new DialogEvent(new UIInput(), DialogEvent.Outcome.ok), "ReportsIterator");
        assertEquals("r1", reports.getCurrentRow().getAttribute("ReportPk"));
        bean.commitTranslationWithRowKey(new DialogEvent(new UIInput(), DialogEvent.Outcome.ok), "ReportsIterator", "r2");
        assertEquals("r2", reports.getCurrentRow().getAttribute("ReportPk"));
        // Restores the committed code, because the rollback after each test cannot undo a commit
        // and other tests expect R-2.
        Db.exec("UPDATE SSO_REPORT SET REPORT_CODE = 'R-2' WHERE REPORT_PK = 'r2'");
    }

    @Test
    void uploadAndDownloadAnAttributesFile() throws Exception {
        byte[] content = "scanned".getBytes();
        // The uploaded name carries a Windows-style folder, and only its last segment, scan.txt,
        // is kept.
        bean.uploadFile(change(new UploadedFile() {
            public String getFilename() {
                return "C:\\scans\\scan.txt";
            }

            public String getContentType() {
                return "text/plain";
            }

            public long getLength() {
                return content.length;
            }

            public Object getOpaqueData() {
                return null;
            }

            public InputStream getInputStream() {
                return new ByteArrayInputStream(content);
            }

            public void dispose() {
            }
        }), "LanguagesIterator", "FilePath");
        // The attribute holds the upload path suffix plus the bare name, while the bytes are
        // written under the system upload path.
        assertEquals(GenLib.getUploadPathSuffix() + "scan.txt", languages.getCurrentRow().getAttribute("FilePath"));
        assertArrayEquals(content, Files.readAllBytes(Path.of(GenLib.getSystemUploadPath(), "scan.txt")));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // downloadFile takes the path from the current row's attribute and copies the file's bytes
        // unchanged into the stream.
        bean.downloadFile(faces.context, out, "LanguagesIterator", "FilePath");
        assertArrayEquals(content, out.toByteArray());
        out.reset();
        // The watermark variant takes a full path directly. For this plain-text file the bytes
        // come out unchanged.
        bean.downloadFileWithWaterMarks(faces.context, out, GenLib.getSystemUploadPath() + "scan.txt");
        assertArrayEquals(content, out.toByteArray());
        out.reset();
        // LangCode does not name a stored file, so nothing is written, and the failure appears as
        // a generic faces message instead of an exception.
        bean.downloadFile(faces.context, out, "LanguagesIterator", "LangCode");
        assertEquals(0, out.size());
        assertEquals("An unexpected error occurred", faces.context.getMessageList().get(0).getSummary());
    }

    @Test
    void queryAndFormHelpers() {
        // printQuery puts the iterator's query text in the first faces message.
        bean.printQuery(action("LanguagesIterator", null));
        assertEquals("SELECT LANGUAGES_PK, LANG_CODE FROM SSO_LANGUAGES ORDER BY LANGUAGES_PK", faces.context.getMessageList().get(0).getSummary());

        RichPanelFormLayout panel = new RichPanelFormLayout();
        RichInputText name = new RichInputText();
        name.setId("name");
        RichInputText shown = new RichInputText();
        shown.setId("displayCode");
        RichPanelFormLayout inner = new RichPanelFormLayout();
        inner.setId("inner");
        RichInputDate date = new RichInputDate();
        date.setId("date");
        inner.getChildren().add(date);
        panel.getChildren().add(name);
        panel.getChildren().add(shown);
        panel.getChildren().add(inner);
        // disableChildren walks nested layouts too, disabling the date inside the inner panel, but
        // it leaves the component with id displayCode enabled.
        bean.disableChildren(panel);
        assertTrue(name.isDisabled() && date.isDisabled());
        assertFalse(shown.isDisabled());
        bean.enableChildren(panel);
        assertFalse(name.isDisabled() || date.isDisabled());

        // addDays crosses the month boundary: 30 January plus 3 days gives 2 February. A null date
        // gives null instead of failing.
        assertEquals(java.sql.Date.valueOf("2027-02-02"), new java.sql.Date(bean.addDays(java.sql.Date.valueOf("2027-01-30"), 3).getTime()));
        assertNull(bean.addDays(null, 3));

        HijrahDate hijri = HijrahDate.from(LocalDate.of(2026, 12, 17));
        // The Hijri date is packed as a yyyymmdd number, that is, year times 10000 plus month
        // times 100 plus day. The converters and HijriUtil all use this form.
        BigDecimal number = new BigDecimal(hijri.get(ChronoField.YEAR) * 10000 + hijri.get(ChronoField.MONTH_OF_YEAR) * 100 + hijri.get(ChronoField.DAY_OF_MONTH));
        // Each converter writes its result into the other attribute of the current row, so the
        // round trip returns the same packed number.
        bean.convertHijriToGregorian(change(number), "LanguagesIterator", "BirthDateG", "t1");
        assertEquals(java.sql.Date.valueOf("2026-12-17"), languages.getCurrentRow().getAttribute("BirthDateG"));
        bean.convertGregorianToHijri(change(java.sql.Date.valueOf("2026-12-17")), "LanguagesIterator", "BirthDateH", "t1");
        assertEquals(number, languages.getCurrentRow().getAttribute("BirthDateH"));
        assertEquals(number, HijriUtil.getHijriDate(java.sql.Date.valueOf("2026-12-17")));
    }

    @Test
    void exportToExcelEndsAtTheLicenceCheck() throws Exception {
        // The settings row is pointed at an empty temporary file as the licence path. With that
        // setting the export returns null and posts a generic error message.
        Path licence = Files.createTempFile("aspose", ".lic");
        Db.exec("UPDATE SSO_SYSTEM_SETTINGS SET ASPOSE_LICENSE_PATH = '" + licence + "'");
        DCIteratorBinding iterator = ADFUtils.findIterator("LanguagesIterator");
        RichTable table = new RichTable();
        table.setId("t1");
        // The model wraps a hierarchy binding over LanguagesIterator, and every other member
        // returns null, false or -1.
        table.setValue(new CollectionModel() {
            public Object getRowKey() {
                return null;
            }

            public void setRowKey(Object key) {
            }

            public boolean isRowAvailable() {
                return false;
            }

            public int getRowCount() {
                return -1;
            }

            public Object getRowData() {
                return null;
            }

            public int getRowIndex() {
                return -1;
            }

            public void setRowIndex(int index) {
            }

            public Object getWrappedData() {
                return new JUCtrlHierBinding(iterator);
            }

            public void setWrappedData(Object data) {
            }
        });
        // The column ties the LangCode attribute to the header Code.
        RichColumn column = new RichColumn();
        column.setSortProperty("LangCode");
        column.setHeaderText("Code");
        table.getChildren().add(column);
        faces.context.getViewRoot().getChildren().add(table);
        // The session's tableId names the table that was added to the view root under id t1.
        faces.session.setAttribute("tableId", "t1");
        assertNull(bean.exportToExcel(faces.context, new ByteArrayOutputStream()));
        assertEquals("An unexpected error occurred", faces.context.getMessageList().get(0).getSummary());
        // After the failure the iterator's range size is 25, and the response is not marked
        // complete, so JSF goes on to render the page.
        assertEquals(25, iterator.getRangeSize());
        assertFalse(faces.context.getResponseComplete());
    }
}
