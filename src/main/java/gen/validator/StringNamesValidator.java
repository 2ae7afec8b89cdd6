/*
 * Validates a JSF input against GenLib's string-names pattern, reporting the
 * error.validateStringNames message when it does not match.
 */
package gen.validator;

import gen.common.GenLib;

public class StringNamesValidator extends RegularExpressionValidator {
    public StringNamesValidator() {
    }
    
    
    public String getPattern(){
        return GenLib.getStringNamesPattern();
    }
    
    
    public String getErrorMessage(){
        return GenLib.getMessage("error.validateStringNames");
    }

}
