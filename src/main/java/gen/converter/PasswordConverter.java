/*
 * Converts a password between its stored and displayed forms for a JSF component. getAsString
 * decrypts the stored value for display, and getAsObject encrypts the entered text, both with
 * CipherDecoder. When GenLib.isADUsers() is true, both directions pass the value through
 * unchanged. If the cipher throws, the error is printed and the input is returned as received, and
 * a null value becomes an empty string in either direction.
 */
package gen.converter;

import com.sd.crypto.CipherDecoder;

import gen.common.GenLib;

import java.io.Serializable;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

public class PasswordConverter implements Converter, Serializable {
    public String getAsString(FacesContext context, UIComponent component, Object value) throws ConverterException {
        
        // The value must be a String; any other type fails this cast.
        String strEncrypted = (String) value; 

       if(strEncrypted == null){
            return "";
        }
        
        if(GenLib.isADUsers()) //-- Active Directory Authentication
            return strEncrypted;
        
        CipherDecoder cd = new CipherDecoder();  
        try{
            return cd.decrypt (strEncrypted);
        }catch(Exception e){System.err.println("Exception in PasswordConverter.getAsString -- "+e);}
        return strEncrypted;
    }

    public Object getAsObject(FacesContext context, UIComponent component, String str) throws ConverterException {
        
        if(str == null) {
          return "";
        }
        
        if(GenLib.isADUsers()) //-- Active Directory Authentication
            return str;
        
        CipherDecoder cd = new CipherDecoder();
        try{
          return cd.encrypt (str);
        }catch(Exception e){System.err.println("Exception in PasswordConverter.getAsObject -- "+e);}
        return str;
    } 
}
