/*
 * Exercises the file display servlets and the scan upload servlet over HTTP, with browsers that
 * log in first. One setup run starts the web server and builds a temporary root folder. It holds a
 * one-page PDF reading "Contract", a two-byte .docx and a license file, and the settings row is
 * pointed at that folder; teardown puts back the fixed /tmp/erp-files paths. The display test
 * checks that path types 1, 2 and 3 reach the same file, that watermarks carry the user and
 * today's date, and that no temporary erp files stay behind. The upload test posts a hand-built
 * multipart body and reads the stored files back.
 */
package gen.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gen.test.Db;
import gen.test.Faces;
import gen.test.Web;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The file display servlets and the scan upload servlet, over HTTP in a logged-in session. */
class FileServletsTest {
    /**
     * Shared by both tests; its erp subfolder holds the fixtures, and ROOT_PATH is stored as this
     * path plus a trailing slash.
     */
    private static Path root;

    @BeforeAll
    static void files() throws Exception {
        // The server must be up before any Web.Browser request in the tests.
        Web.start();
        root = Files.createTempDirectory("erp-root");
        Files.createDirectories(root.resolve("erp"));
        try (PDDocument pdf = new PDDocument()) {
            PDPage page = new PDPage();
            pdf.addPage(page);
            try (PDPageContentStream out = new PDPageContentStream(pdf, page)) {
                out.beginText();
                out.setFont(PDType1Font.HELVETICA, 12);
                // The text sits at x 50, y 700 from the lower-left corner of the default page, so
                // PDFTextStripper can read "Contract" back after watermarking.
                out.newLineAtOffset(50, 700);
                out.showText("Contract");
                out.endText();
            }
            pdf.save(root.resolve("erp/doc.pdf").toFile());
        }
        // Only two bytes, not a usable document: displaying it is expected to answer 500, and
        // converting it is expected to stop at the license check.
        Files.write(root.resolve("erp/letter.docx"), new byte[] { 'P', 'K' });
        // A bare element as license content, which the conversion at the end of the display test
        // is expected to reject.
        Files.write(root.resolve("aspose.lic"), "<License/>".getBytes(StandardCharsets.UTF_8));
        // Both paths are spliced into the SQL text; the update runs before any login, because
        // settings are read once per session (see GenLibDatabaseTest).
        Db.exec("UPDATE SSO_SYSTEM_SETTINGS SET ROOT_PATH = '" + root + "/', ASPOSE_LICENSE_PATH = '" + root + "/aspose.lic'");
    }

    @AfterAll
    static void restore() throws Exception {
        // Fixed values that the other test classes run against.
        Db.exec("UPDATE SSO_SYSTEM_SETTINGS SET ROOT_PATH = '/tmp/erp-files/', ASPOSE_LICENSE_PATH = '/tmp/erp-files/aspose.lic'");
    }

    /**
     * Returns every piece of text the PDF holds, so the watermark checks look at content rather
     * than bytes.
     */
    private static String text(byte[] pdf) throws Exception {
        try (PDDocument doc = PDDocument.load(pdf)) {
            return new PDFTextStripper().getText(doc);
        }
    }

    /** The temporary folders and files that conversions and watermarks make. */
    private static long temporaryFiles() throws Exception {
        // Looks at most two levels below java.io.tmpdir for names like erp123, erp123.pdf or
        // erp123/4.pdf. The erp-root folder made above has a hyphen and never matches.
        try (java.util.stream.Stream<Path> found = Files.find(Path.of(System.getProperty("java.io.tmpdir")), 2,
                                                              (p, a) -> p.toString().matches(".*/erp\\d+(\\.pdf|/\\d+\\.pdf)?"))) {
            return found.count();
        }
    }

    @Test
    void fileDisplayByPathTypeWithWatermark() throws Exception {
        Web.Browser none = new Web.Browser();
        // Without a login even an existing file answers 404.
        assertEquals(404, none.get("/InlineFileDisplayServlet?filePathKey=doc.pdf&filePathType=3").status);

        Web.Browser b = new Web.Browser().login("admin", "Admin@123", "2", "10", 2).get("/faces/mainpage.jspx");
        byte[] original = Files.readAllBytes(root.resolve("erp/doc.pdf"));
        // Type 1 takes the absolute path as given.
        b.get("/InlineFileDisplayServlet?filePathKey=" + root + "/erp/doc.pdf&filePathType=1");
        assertEquals(200, b.status);
        assertEquals("application/pdf", b.contentType);
        // Equal lengths show that a file without a watermark is streamed unchanged.
        assertEquals(original.length, b.bytes.length);
        // Type 2 resolves against ROOT_PATH, and type 3 (next line) against ROOT_PATH plus erp/,
        // so both reach the same file.
        assertEquals(original.length, b.get("/InlineFileDisplayServlet?filePathKey=erp/doc.pdf&filePathType=2").bytes.length);
        assertEquals(original.length, b.get("/InlineFileDisplayServlet?filePathKey=doc.pdf&filePathType=3").bytes.length);
        // An empty key and a missing file both give 404 rather than an error.
        assertEquals(404, b.get("/InlineFileDisplayServlet?filePathKey=&filePathType=3").status);
        assertEquals(404, b.get("/InlineFileDisplayServlet?filePathKey=missing.pdf&filePathType=3").status);

        // Matches the date part of the watermark text, for example 1-admin-0-17/12/2026.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // Counted before the three watermark requests, and compared after them below.
        long temporary = temporaryFiles();
        b.get("/InlineFileDisplayServlet?filePathKey=doc.pdf&filePathType=3&addWaterMark=1");
        String watermarked = text(b.bytes);
        assertTrue(watermarked.contains("Contract") && watermarked.contains("1-admin-0-" + today), watermarked);

        // The parameters go to /test-session first; FileDisplayServlet, called with no query
        // string, then serves the file they name.
        b.get("/test-session?filePathKey=doc.pdf&filePathType=3&addWaterMark=1").get("/FileDisplayServlet");
        assertTrue(text(b.bytes).contains("1-admin-0-" + today));
        // The second call in the same session stores addWaterMark=0, and the served file then has
        // no watermark line, so the newest stored value wins.
        b.get("/test-session?filePathKey=doc.pdf&filePathType=3&addWaterMark=0").get("/FileDisplayServlet");
        assertFalse(text(b.bytes).contains("1-admin-0-"));
        assertEquals(temporary, temporaryFiles());

        assertEquals(500, b.get("/InlineFileDisplayServlet?filePathKey=letter.docx&filePathType=3").status);
        // GenLib.convertWordToPDF is called outside any HTTP request, so it needs a Faces request
        // and a login of its own.
        Faces faces = new Faces("/mainpage.jspx");
        try {
            faces.login("admin", "Admin@123", "2", "1", "10", 2);
            Exception refused = assertThrows(IllegalStateException.class, () -> GenLib.convertWordToPDF(root + "/erp/letter.docx"));
            assertEquals("The license is not valid for this product.", refused.getMessage());
        } finally {
            // Released in finally so the Faces request does not carry over into later tests when
            // an assertion fails.
            faces.release();
        }
    }

    @Test
    void scanUploadStoresFilesAndFields() throws Exception {
        Web.Browser b = new Web.Browser().login("admin", "Admin@123", "2", "10", 2);
        // A boundary made unique with nanoTime, so it cannot appear inside any part's content.
        String boundary = "----scan" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Each row is field name, file name (null for a plain field) and content.
        String[][] parts = { { "rowId", null, "15" }, { "tokenId", null, "abc" }, { "file1", "scan1.pdf", "%PDF-1 first" },
                             { "file2", "scan2.pdf", "%PDF-1 second" } };
        for (String[] p : parts) {
            // File parts also get a filename and a Content-Type header. Each part ends with CRLF
            // before the next boundary line.
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"" +
                        (p[1] == null ? "" : "; filename=\"" + p[1] + "\"\r\nContent-Type: application/pdf") + "\r\n\r\n" + p[2] + "\r\n")
                       .getBytes(StandardCharsets.UTF_8));
        }
        // The closing boundary carries the trailing "--" that ends the multipart body.
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        // ROOT_PATH is set again and the browser logs in anew, because settings are read once per
        // session.
        Db.exec("UPDATE SSO_SYSTEM_SETTINGS SET ROOT_PATH = '" + root + "/'");
        b.login("admin", "Admin@123", "2", "10", 2);
        b.send("POST", "/ScanUploadServlet", "multipart/form-data; boundary=" + boundary, body.toByteArray());
        assertEquals(200, b.status, b.body);
        // Uploads are stored under root/erp plus the dated yyyy/MM/dd/ suffix.
        Path folder = root.resolve("erp").resolve(GenLib.getUploadPathSuffix());
        assertEquals("%PDF-1 first", Files.readString(folder.resolve("scan1.pdf")));
        assertEquals("%PDF-1 second", Files.readString(folder.resolve("scan2.pdf")));
        // The plain fields go to a text file named after the first upload with _1 added. Each line
        // reads "name :  value" (two spaces), and the file ends with a line separator.
        assertEquals(String.join(System.lineSeparator(), "rowId :  15", "tokenId :  abc", ""), Files.readString(folder.resolve("scan1_1.txt")));
        // A form post with only a field and no file parts is refused with 400.
        assertEquals(400, b.post("/ScanUploadServlet", java.util.Map.of("rowId", "15")).status);
    }
}
