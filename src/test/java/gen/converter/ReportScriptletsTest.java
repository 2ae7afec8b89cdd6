/*
 * Fills a compiled JRXML report with one empty record, then checks the text of its keyed elements,
 * its QR image and its PDF export. The second test calls HijriConverterJasper directly. Expected
 * Hijri dates for a Gregorian day are computed with java.time's HijrahDate rather than written
 * out, while the packed-number inputs have fixed expected strings.
 */
package gen.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JRPrintText;
import net.sf.jasperreports.renderers.DataRenderable;

import oracle.sql.TIMESTAMP;

import org.junit.jupiter.api.Test;

class ReportScriptletsTest {

    @Test
    void reportPrintsHijriDatesArabicDigitsAndQrCode() throws Exception {
        JasperReport report = JasperCompileManager.compileReport(getClass().getResourceAsStream("/reports/scriptlets.jrxml"));
        Map<String, Object> params = new HashMap<>();
        Date date = java.sql.Timestamp.valueOf("2026-12-17 10:05:07");
        params.put("p_date", date);
        // A Hijri date packed as yyyyMMdd: year 1448, month 06, day 27, which is printed as
        // 27/06/1448 below.
        params.put("p_hijri", new BigDecimal(14480627));
        // One empty record, so the detail band prints once.
        JasperPrint print = JasperFillManager.fillReport(report, params, new JREmptyDataSource(1));

        Map<String, JRPrintElement> elements = new HashMap<>();
        // Elements are keyed by their key; if a key repeats, the last element wins.
        for (JRPrintElement e : print.getPages().get(0).getElements())
            elements.put(e.getKey(), e);
        String hijri = DateTimeFormatter.ofPattern("dd/MM/yyyy").format(HijrahDate.from(LocalDate.of(2026, 12, 17)));
        assertEquals(hijri, text(elements, "hijri"));
        String yearFirst = DateTimeFormatter.ofPattern("yyyy/MM/dd").format(HijrahDate.from(LocalDate.of(2026, 12, 17)));
        assertEquals(yearFirst + " 10:05:07", text(elements, "hijriTime"));
        assertEquals("\u0662\u0660\u0662\u0666", text(elements, "digits"));
        assertEquals("27/06/1448", text(elements, "number"));
        assertEquals("2026-12-17", text(elements, "formatted"));

        // The QR element renders PNG bytes, which ZXing decodes back to the text that was encoded.
        byte[] png = ((DataRenderable)((JRPrintImage)elements.get("qr")).getRenderer()).getData(null);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        assertEquals("رقم 2026", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(image)))).getText());
        assertTrue(JasperExportManager.exportReportToPdf(print).length > 0);
    }

    private static String text(Map<String, JRPrintElement> elements, String key) {
        return ((JRPrintText)elements.get(key)).getFullText();
    }

    @Test
    void hijriConversionsOfTimestampsAndDigitStrings() throws Exception {
        HijriConverterJasper converter = new HijriConverterJasper();
        // Midnight in the default zone; the Oracle and SQL timestamps built from the same millis
        // must give the same text as the Date.
        Date date = Date.from(LocalDate.of(2026, 12, 17).atStartOfDay(ZoneId.systemDefault()).toInstant());
        String expected = converter.convertUtilDateToHijriDate(date);
        assertEquals(expected, converter.convertOracleTimestampToHijriDate(new TIMESTAMP(new java.sql.Timestamp(date.getTime()))));
        assertEquals(expected, converter.convertSqlTimestampToHijriDate(new java.sql.Timestamp(date.getTime())));
        assertEquals("", converter.convertOracleTimestampToHijriDate(null));
        // Eight digits map to day / month / year; the four-digit 1448 gives an empty string.
        assertEquals("27 / 06 / 1448", converter.getHijriDateAsString("14480627"));
        assertEquals("", converter.getHijriDateAsString("1448"));
        // Digits after the point are hhmmss, so .100507 is 10:05:07, and no digits give 00:00:00.
        // This method prints 06/ with no space before the year.
        assertEquals("27 / 06/ 1448 10:05:07", converter.getHijriNumberDateTime("14480627.100507"));
        assertEquals("27 / 06/ 1448 00:00:00", converter.getHijriNumberDateTime("14480627"));
        // The year-first form; the four time digits .1005 give 10:05 with zero seconds.
        assertEquals("1448/06/27 10:05:00", converter.getTimeHijriDate("14480627.1005"));
        assertEquals("\u0661\u066c\u0662\u0663\u0664.\u0665\u0660".replace('\u066c', ','), converter.convertArabicNumWithFormat(new BigDecimal("1234.5")));
    }
}
