/*
 * Subclasses supply a regex and an error message; validate requires the whole string value to
 * match, and throws ValidatorException with that message otherwise.
 */
package gen.validator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

public abstract class RegularExpressionValidator implements Validator
{
    public abstract String getPattern();
    public abstract String getErrorMessage();
    
    public void validate(FacesContext facesContext, UIComponent component, Object value) throws ValidatorException
    {
        String val = (String)value;
        // Null or empty input passes without any pattern check.
        if (val == null || val.equals("")) return;
        String pattern = getPattern();
        // The pattern is compiled on every call, and matches() needs the whole string to fit, not
        // just a substring.
        Pattern regEx = Pattern.compile(pattern);
        Matcher regexMatcher = regEx.matcher(val);
        if(!regexMatcher.matches()){
            FacesMessage message = new FacesMessage(getErrorMessage());
            throw new ValidatorException(message);
        }

    }
}
