/*
 * Checks a JSF input against GenLib's mobile number pattern; a mismatch reports the
 * validate.PhoneNo message.
 */
package gen.validator;

import gen.common.GenLib;

public class MobileNumberValidator extends RegularExpressionValidator {
    public MobileNumberValidator() {
    }

    public String getErrorMessage(){
        return GenLib.getMessage("validate.PhoneNo");
    }
    public String getPattern(){
        return GenLib.getMobileNumberPattern();
    }
}
