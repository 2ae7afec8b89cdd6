/*
 * Checks GenLib and BaseControllerUtil rules that need no database or Faces request. These are the
 * text and file ciphers, checks on e-mail, phone, name and national ID, the password policy,
 * rounding, number and date formatting, day arithmetic, file-type detection, Base64, copying, and
 * conversion of text and images to PDF. Files are written to a JUnit temporary folder made for
 * each test.
 */
package gen.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rules of GenLib that need no database: ciphers, validation, dates, numbers and files. */
class GenLibRulesTest {
    /**
     * JUnit creates a new folder for each test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    @Test
    void passwordCipherRoundTripsAndRefusesTheSampleOfAnotherKey() throws Exception {
        String cipher = GenLib.encryptText("Pa$$w0rd1");
        assertNotEquals("Pa$$w0rd1", cipher);
        assertEquals("Pa$$w0rd1", GenLib.decryptText(cipher));
        // The cipher is deterministic: the same text gives the same cipher text each time.
        assertEquals(cipher, GenLib.encryptText("Pa$$w0rd1"));
        assertThrows(Exception.class, () -> GenLib.main(new String[0]));
    }

    @Test
    void fileCiphersRoundTrip() throws Exception {
        File plain = dir.resolve("plain.txt").toFile();
        // Arabic and ASCII text with a newline, so the round trip must keep every byte of the
        // multi-byte characters.
        Files.write(plain.toPath(), "سطر أول\nsecond line".getBytes(StandardCharsets.UTF_8));
        String encrypted = dir.resolve("plain.enc").toString();
        GenLib.encrypt(plain, encrypted);
        // ISO-8859-1 maps each byte to one char, so any cipher bytes can be searched for the plain
        // word.
        assertFalse(new String(Files.readAllBytes(Path.of(encrypted)), StandardCharsets.ISO_8859_1).contains("second"));
        assertArrayEquals(Files.readAllBytes(plain.toPath()), Files.readAllBytes(GenLib.decrypt(encrypted).toPath()));

        String inPlace = dir.resolve("inplace.txt").toString();
        Files.write(Path.of(inPlace), "in place".getBytes(StandardCharsets.UTF_8));
        // The one-argument form overwrites the file itself, and decrypt returns a File holding the
        // plain bytes.
        GenLib.encrypt(inPlace);
        assertEquals("in place", new String(Files.readAllBytes(GenLib.decrypt(inPlace).toPath()), StandardCharsets.UTF_8));

        String missing = dir.resolve("missing.txt").toString();
        assertThrows(java.io.IOException.class, () -> GenLib.encrypt(missing));
        // A missing input throws, and no output file is created in its place.
        assertFalse(new File(missing).exists());
    }

    @Test
    void validationRules() {
        // Several addresses split by ";" with spaces pass, one bad entry fails the whole list, and
        // null passes.
        assertTrue(GenLib.validateMail("a.b@example.com; c@d.org"));
        assertFalse(GenLib.validateMail("a@example.com;not-a-mail"));
        assertTrue(GenLib.validateMail(null));
        // The international form passes and the local form with a leading zero fails; an empty
        // value passes.
        assertTrue(GenLib.validateMobileNo("+966512345678"));
        assertFalse(GenLib.validateMobileNo("0512345678"));
        assertTrue(GenLib.validateMobileNo(""));
        assertTrue(GenLib.validatePhoneNoAndFax("0112345678"));
        assertFalse(GenLib.validatePhoneNoAndFax("12345"));
        // On null input the two checks disagree: validatePattern passes it and validateRegExp
        // fails it.
        assertTrue(GenLib.validatePattern(null, "\\d+"));
        assertFalse(GenLib.validateRegExp(null, "\\d+"));
        assertTrue(GenLib.validateRegExp("123", "\\d+"));
        // The names pattern takes Arabic and Latin letters with a space, and rejects digits.
        assertTrue(GenLib.validatePattern("محمد Ali", GenLib.getStringNamesPattern()));
        assertFalse(GenLib.validatePattern("Ali2", GenLib.getStringNamesPattern()));
    }

    @Test
    void nationalIdChecksum() {
        // Changing the last digit, a leading 3 and nine digits each fail. 1234567890 passes the
        // one-argument form but fails with both flags false, so the flags change the check. Blank,
        // non-digit and null input fail.
        assertTrue(GenLib.checkNationalId("1000000008"));
        assertFalse(GenLib.checkNationalId("1000000001"));
        assertFalse(GenLib.checkNationalId("3000000008"));
        assertFalse(GenLib.checkNationalId("100000008"));
        assertTrue(GenLib.checkNationalId("1234567890"));
        assertFalse(GenLib.checkNationalId("1234567890", false, false));
        assertFalse(GenLib.checkNationalId(" ", true, true));
        assertFalse(GenLib.checkNationalId("1a00000008"));
        assertFalse(GenLib.checkNationalId(null));
    }

    @Test
    void passwordPolicy() {
        BaseControllerUtil util = new BaseControllerUtil();
        // Nine characters with upper case, lower case, a digit and a symbol pass. Seven
        // characters, no capital, no symbol or null each fail.
        assertTrue(util.checkPasswordPolicy("Pa$$w0rd1"));
        assertFalse(util.checkPasswordPolicy("Pa$$w0r"));
        assertFalse(util.checkPasswordPolicy("pa$$w0rd1"));
        assertFalse(util.checkPasswordPolicy("Password1"));
        assertFalse(util.checkPasswordPolicy(null));
    }

    @Test
    void datesAndNumbers() {
        // Null entries are skipped, and a null array gives zero.
        assertEquals(new BigDecimal(7), GenLib.getMax(new BigDecimal(5), null, new BigDecimal(7)));
        assertEquals(new BigDecimal(0), GenLib.getMax((BigDecimal[])null));
        assertEquals(1.26, BaseControllerUtil.round(1.256, 2));
        java.util.Locale locale = java.util.Locale.getDefault();
        // The German locale writes decimals with a comma, so this shows rounding does not depend
        // on the default locale.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            assertEquals(1.26, BaseControllerUtil.round(1.256, 2));
        } finally {
            java.util.Locale.setDefault(locale);
        }
        // Grouped with a comma and always two decimals.
        assertEquals("1,234.50", GenLib.getFormatDouble(1234.5));
        // The fraction is cut off, not rounded: 12.7 gives "12".
        assertEquals("12", GenLib.convertDoubleToStringWithoutDot(12.7));
        // Both ends are counted: 30 and 31 December plus 1 January make 3, across the year end.
        assertEquals(3, GenLib.getNoOfDaysBetweenTwoDates(java.sql.Date.valueOf("2026-12-30"), java.sql.Date.valueOf("2027-01-01")));
        // Adding 3 days to 30 December gives 2 January of the next year.
        assertEquals(java.sql.Date.valueOf("2027-01-02"), GenLib.addNoOfDaysToSqlDate(java.sql.Date.valueOf("2026-12-30"), 3));
        assertEquals("17/12/2026 10:05:07", GenLib.getDateFormatted(java.sql.Timestamp.valueOf("2026-12-17 10:05:07"), GenLib.getDateTimeWithSecondsFormat()));
        // A past date passes and tomorrow fails.
        assertTrue(GenLib.validateDateWithTodayDate(java.sql.Timestamp.valueOf("2020-01-01 00:00:00")));
        assertFalse(GenLib.validateDateWithTodayDate(new java.sql.Timestamp(System.currentTimeMillis() + 86400000L)));
        // Year, month and day with a trailing slash: the folder suffix under which scan uploads
        // are stored.
        assertTrue(GenLib.getUploadPathSuffix().matches("\\d{4}/\\d{2}/\\d{2}/"));
    }

    @Test
    void fileTypesCopyAndBase64() throws Exception {
        // Only the part after the last dot counts, and dots earlier in the path are ignored.
        assertEquals("pdf", GenLib.getExtension("a/b.test.pdf"));
        assertTrue(GenLib.isVideo("clip.MP4"));
        assertTrue(GenLib.isAudio("voice.m4a"));
        // A path with no extension gives false rather than an exception.
        assertFalse(GenLib.isVideo("/"));
        assertTrue(GenLib.isViewerSupported("scan.tiff"));
        assertFalse(GenLib.isViewerSupported("archive.zip"));

        File video = dir.resolve("clip.mp4").toFile();
        Files.write(video.toPath(), new byte[] { 1, 2, 3 });
        // For type 1 the MIME Base64 of the file's bytes is returned; a file that does not exist
        // gives null.
        assertEquals(Base64.getMimeEncoder().encodeToString(new byte[] { 1, 2, 3 }), GenLib.getFileBase64(video.getPath(), 1));
        assertNull(GenLib.getFileBase64(dir.resolve("doc.pdf").toString(), 1));

        File copy = dir.resolve("sub").resolve("copy.mp4").toFile();
        copy.getParentFile().mkdirs();
        GenLib.copyFile(video, copy.getPath());
        assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(copy.toPath()));
        // Removes the files in the given folder, including the copy.
        GenLib.deleteAllFiles(copy.getParent());
        assertFalse(copy.exists());
    }

    @Test
    void textAndImageBecomePdf() throws Exception {
        Path text = dir.resolve("note.txt");
        Files.write(text, "first line\nsecond line".getBytes(StandardCharsets.UTF_8));
        // Returns the path of the new PDF, in which each source line appears as text.
        try (PDDocument pdf = PDDocument.load(new File(GenLib.convertTextToPDF(text.toString())))) {
            String read = new PDFTextStripper().getText(pdf);
            assertTrue(read.contains("first line") && read.contains("second line"), read);
        }
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        // One red pixel keeps the image from being a single flat color.
        image.setRGB(5, 5, Color.RED.getRGB());
        Path png = dir.resolve("scan.png");
        ImageIO.write(image, "png", png.toFile());
        try (PDDocument pdf = PDDocument.load(new File(GenLib.convertImageToPDF(png.toString())))) {
            assertEquals(1, pdf.getNumberOfPages());
            // The image sits on the single page as an XObject.
            assertTrue(pdf.getPage(0).getResources().getXObjectNames().iterator().hasNext());
        }
    }
}
