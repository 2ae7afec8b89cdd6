/*
 * Supplies helper methods for JasperReports expressions, loaded as the report's scriptlet class.
 * It formats yyyyMMdd-style date strings, converts java.util.Date, java.sql.Timestamp and Oracle
 * TIMESTAMP values to Hijri date strings through HijriUtil, turns ASCII digits into Arabic-Indic
 * digits and renders text as a QR code image. Both timestamp converters reduce their input to a
 * java.util.Date and delegate to convertUtilDateToHijriDate. convertArabicNumWithFormat formats a
 * number first and then hands it to convertToArabic. Most methods return an empty string for null
 * input instead of throwing.
 */
package gen.converter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sd.hijri.common.HijriDate;
import com.sd.hijri.common.HijriUtil;

import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Hashtable;

import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JRScriptletException;

import oracle.sql.TIMESTAMP;

/**
 * scriptletClass="gen.converter.HijriConverterJasper" at Jasper Report Tag <jasperReport>.
 * 
 */
public class HijriConverterJasper extends JRDefaultScriptlet {

    /**
     * format String Date (yyyyMMdd...) as (dd / mm / yyyy).
     * 
     * @param object date value (i.e 20070401270159 )
     * @return String Date (i.e 01 / 04 / 2007)
     */
    public String getHijriDateAsString(final Object object) throws JRScriptletException {

        if (object == null)
            return "";

        // Only the first eight characters are read; anything after them, such as a time part, is
        // dropped.
        String date = object.toString();
        if (date.length() < 8)
            return "";
        String year =  date.substring(0, 4);
        String month =  date.substring(4, 6);
        String day = date.substring(6, 8);
        return day + " / " + month + " / " + year;

    }
    
    
    public String convertUtilDateToHijriDate(final Date date) {
        
        if(date == null)
          return "";
        
        // Conversion and formatting are both delegated to HijriUtil. The 1, 1 arguments select an
        // output form distinct from the 3, 2 pair used by the date-time methods below.
        HijriDate hijriDate = HijriUtil.convertUtilDateToHijriDate(date);
        return HijriUtil.convertHijriDateToString(hijriDate, 1, 1);
        
    }//end convertUtilDateToHijriDate

    public String convertOracleTimestampToHijriDate(TIMESTAMP date) {
        
        if(date == null)
          return "";
        
       try {  
        // timestampValue can throw SQLException. That case is printed and returned as an empty
        // string, so the expression still yields a value.
        Date utilDate = new Date(date.timestampValue().getTime());
        return convertUtilDateToHijriDate(utilDate);
       }catch(SQLException sqle){
          sqle.printStackTrace();
          return "";
        }
            
    }//end convertOracleTimestampToHijriDate
    
    public String convertSqlTimestampToHijriDate(Timestamp date) {
        
        if(date == null)
          return "";
        
       // Copies only the millisecond value into a java.util.Date and reuses the plain-date
       // conversion, so both timestamp types give the same output.
       Date utilDate = new Date(date.getTime());
       return convertUtilDateToHijriDate(utilDate);
            
    }//end convertSqlTimestampToHijriDate
    
    public String getHijriDateTimeString(final Date date) {

        if (date == null)
            return "";
            
        HijriDate hijriDate = HijriUtil.convertUtilDateToHijriDate(date);
        return HijriUtil.convertHijriDateToString(hijriDate, 3, 2);
    }

    public String getTimeHijriDate(final String date) {

        if (date == null)
            return "";
            
        // Parses the string with HijriUtil instead of converting a Date, then formats it with the
        // same 3, 2 arguments as getHijriDateTimeString.
        HijriDate hijriDate = HijriUtil.convertStringToHijriDate(date);
        return HijriUtil.convertHijriDateToString(hijriDate, 3, 2);
    }

    /**
     * format String Date (yyyyMMdd...) as (dd / mm/ yyyy hh:mi:ss),
     * taking the time from the digits after the last '.'.
     * 
     * @param object date value
     * @return String Date (i.e 01 / 04/ 2007 10:05:05)
     */
    public String getHijriNumberDateTime(final Object object) {
       
        if (object == null)
            return "";

        String date = object.toString();
        if(date.length() < 8) 
            return "";            

        String year = date.substring(0, 4);
        String month = date.substring(4, 6);
        String day = date.substring(6, 8);

        // Example: "20070401" gives "01 / 04/ 2007" at this point; the second separator has no
        // leading space.
        String out = day + " / " + month + "/ " + year;
        
        // With type fixed at 3, neither the type 1 return nor the type 2 return is taken, so the
        // seconds step always runs.
        int type = 3;

        if (type == 1)
            return out;

        // If there is no '.', "000000" is used, so the time parts come from
        // HijriUtil.extractFraction applied to that default.
        int dotPos = date.lastIndexOf(".");

        String temp = "";
        if (dotPos >= 0)
            temp = date.substring(dotPos + 1);
        else
            temp = "000000";

        temp = HijriUtil.extractFraction(temp, type);

        // Each time part is appended only when the extracted string is long enough. Missing
        // minutes or seconds become ":00".
        if ( (temp != null) && (temp.length() >= 2) ) {
            String hour = temp.substring(0, 2);
            out = out + " " + hour;
        }

        if ( (temp != null) && (temp.length() >= 4) ) {
            String min = temp.substring(2, 4);
            out = out + ":" + min;
        } else
            out = out + ":00";

        if (type == 2)
            return out;
        else {
            if ( (temp != null) && (temp.length() >= 6) ) {
                String sec = temp.substring(4, 6);
                out = out + ":" + sec;
            } else
                out = out + ":00";
        }
        return out;
    }
    
    /**
     * Replaces each ASCII digit 0-9 with the matching Arabic-Indic digit U+0660-U+0669 and copies
     * every other character, so "1,234.50" keeps its comma and dot. It is static, so it can be
     * called without an instance.
     */
    public static String convertToArabic(Object num) {
        if(num != null){
         char [] numb = num.toString().toCharArray();
           String s = "";
         for (int i = 0; i < numb.length; i++) {
                     switch (numb[i]) {
                         case '0': s += "\u0660"; break;
                         case '1': s += "\u0661"; break;
                         case '2': s += "\u0662"; break;
                         case '3': s += "\u0663"; break;
                         case '4': s += "\u0664"; break;
                         case '5': s += "\u0665"; break;
                         case '6': s += "\u0666"; break;
                         case '7': s += "\u0667"; break;
                         case '8': s += "\u0668"; break;
                         case '9': s += "\u0669"; break;
                         default: s += numb[i]; break;
                     }
         }
            return s;
        }
      return "";
    } //end convertToArabic

    public String convertArabicNumWithFormat(Object object) {

        // Returns null here, unlike the other helpers, which return an empty string for null
        // input.
        if (object == null)
            return null;
            
        // The value must be a BigDecimal; any other type fails this cast with ClassCastException.
        // Example: 1234.5 formats as "1,234.50" with grouping and two decimals, and then its
        // digits are converted.
        BigDecimal bd = (BigDecimal) object;
        DecimalFormat decFormat = new DecimalFormat("#,##0.00");
        return convertToArabic(decFormat.format(bd));
    }

    public BufferedImage getQRCodeBufferedImage(String text, int width, int height) {
        
        BufferedImage bufferedImage = null;
        QRCodeWriter qrCode = new QRCodeWriter();  
        
        try {
            // The UTF-8 hint lets non-ASCII text, such as Arabic, be encoded in the code. If
            // encoding throws WriterException, the method prints the error and returns null.
            Hashtable hints = new Hashtable();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            bufferedImage = MatrixToImageWriter.toBufferedImage(qrCode.encode(text, BarcodeFormat.QR_CODE, width, height, hints));
        } catch (WriterException e) {          
            e.printStackTrace();
            System.err.println("Exception in getQRCodeBufferedImage "+e.getMessage());
        } 
       return bufferedImage;
    }

    public BufferedImage getQRCodeBufferedImage(String text) {
        
        // Uses a default size of 400 by 400 pixels.
        return getQRCodeBufferedImage(text, 400, 400);
    }
}
