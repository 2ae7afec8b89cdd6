/*
 * Checks a JSF input against GenLib's email pattern, reporting the error.invalidEmail message on
 * mismatch.
 */
package gen.validator;

import gen.common.GenLib;

public class EmailValidator extends RegularExpressionValidator{
     
    public String getPattern(){
        return GenLib.getEmailPattern();
    }
    
    public String getErrorMessage(){
        return GenLib.getMessage("error.invalidEmail");
    }
}
