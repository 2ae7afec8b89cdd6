/*
 * Supplies helper methods that JasperReports expressions can call through the report scriptlet:
 * date formatting, Hijri date conversion, QR code images and conversion of digits to Arabic-Indic
 * form. The class has no fields, so no method keeps state between calls.
 */
package gen.common;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sd.hijri.common.HijriUtil;

import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import net.sf.jasperreports.engine.JRDefaultScriptlet;

public class JasperScriptlet extends JRDefaultScriptlet {
    /**
     * Returns null for a null date. Otherwise it formats with a new SimpleDateFormat on each call,
     * so report threads never share a formatter; an invalid pattern throws
     * IllegalArgumentException.
     */
    public String formatDate(Timestamp date, String pFormat) {
        if (date == null)
            return null;
        return new SimpleDateFormat(pFormat).format(date);
    }

    public String formatCurrentDate(String pFormat) {
        // Formats the current time in the JVM's default time zone and locale.
        return new SimpleDateFormat(pFormat).format(new Date());
    }
    
    public String convertHijriBigDecimalToString(BigDecimal hijriDate) {
       return HijriUtil.convertHijriBigDecimalToString(hijriDate) ; 
    }
    
    public BufferedImage getQRCodeBufferedImage(String text, int width , int height)
    {
        BufferedImage bufferedImage = null;
        QRCodeWriter qrCode = new QRCodeWriter();        
        try 
        {         
            // The UTF-8 character-set hint makes non-ASCII text encode correctly in the QR matrix.
            // Width and height give the requested image size in pixels.
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            bufferedImage = MatrixToImageWriter.toBufferedImage(qrCode.encode(text, BarcodeFormat.QR_CODE, width, height, hints));
        } catch (WriterException e) 
        {
          // An encoding failure is only logged, so the method returns null and the report gets no
          // image.
          System.err.println("Method in jar getQRCodeBufferedImage " + e.getMessage());
        }
        
         return bufferedImage; 
    }
    /**
     * Replaces each ASCII digit in the value's toString form with the matching Arabic-Indic digit
     * and copies every other character as is. For example, 12.5 gives four characters, with the
     * dot kept in place; a null value gives an empty string.
     */
    public static String convertToArabic(Object num)
     {
         if(num!=null){
        char[] numb= num.toString().toCharArray();
        String s="";
        
        for(int i=0; i<numb.length;i++)
            {
                    switch (numb[i])
                    {
                        case '0':
                            s+="٠";
                            break;
                        
                        case '1':
                            s+="١";
                            break;
                            
                        case '2':
                            s+="٢";
                            break;
                            
                        case '3':
                            s+="٣";
                            break;
                            
                        case '4':
                            s+="٤";
                            break;
                            
                        case '5':
                            s+="٥";
                            break;
                            
                        case '6':
                            s+="٦";
                            break;
                            
                        case '7':
                            s+="٧";
                            break;
                            
                        case '8':
                            s+="٨";
                            break;
                         case '9':
                            s+="٩";
                            break;
                         default:
                             s+=numb[i];
                             break;  
                            }
                }
             return s;
         }
         return "";
     }
}
