/*
 * Static helpers for ADF/JSF controller code. They cover EL value and method calls through the
 * current FacesContext, marking an input invalid with an error message, summing a view object
 * column, rounding, checking password strength, finding cycles in a parent chain by running SQL
 * repeatedly, and resetting a list-of-values where clause. The EL, message and binding helpers
 * need a live FacesContext or ADF binding context, so they work only inside a request.
 */
package gen.common;

import com.sd.util.adf.ADFUtils;
import com.sd.util.adf.GroovyUtils;
import com.sd.util.db.DBUtil;
import com.sd.util.pl.PLUtil;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashSet;
import java.util.Locale;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.event.ValueChangeEvent;

import oracle.adf.model.BindingContext;
import oracle.adf.view.rich.component.rich.input.RichInputDate;
import oracle.adf.view.rich.component.rich.input.RichInputListOfValues;
import oracle.adf.view.rich.component.rich.input.RichInputText;
import oracle.adf.view.rich.component.rich.input.RichSelectOneChoice;
import oracle.adf.view.rich.component.rich.input.RichSelectOneRadio;
import oracle.binding.BindingContainer;
import oracle.jbo.JboException;
import oracle.jbo.ViewObject;
import oracle.jbo.server.DBTransaction;
import oracle.jbo.uicli.binding.JUCtrlListBinding;

public class BaseControllerUtil {

    public static final String COMMIT_NO_MESSAGE = GenConstants.COMMIT_NO_MESSAGE;

    /**
     * Builds the pattern "#." followed by decimalNum '#' characters, formats with English symbols
     * so the separator is always '.', and parses the text back. DecimalFormat rounds half-even by
     * default, so round(1.25, 1) gives "1.2", which is 1.2.
     */
    public static double round(double dValue,int decimalNum){
        String hash = "";
        for (int i = 0; i<decimalNum;i++)
            hash+="#";
        DecimalFormat newFormat = new DecimalFormat("#." + hash, DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        return Double.valueOf(newFormat.format(dValue));
    }

    /**
     * Check value is null, otherwise return it quoted.
     * @param obj
     * @return String
     */
    public static String checkNull(Object obj) {
        // A null value stays null rather than becoming quoted text. Any other value comes back
        // wrapped in single quotes, ready to be placed into SQL text.
        if (obj == null) {
            return null;
        }
        return "'" + PLUtil.nvl(obj) + "'";
    }

    /**
     * Call a method defined in page bean.
     * @param el the el expression for call the function
     * @return Object
     */
    public static Object invokeEL(String el) {
        // Shortcut for a method expression that takes no arguments.
        return invokeEL(el, new Class[]{}, new Object[]{});
    }

    /**
     *
     * @param el
     * @param paramTypes
     * @param params
     * @return Object
     */
    public static Object invokeEL(String el, Class[] paramTypes, Object[] params) {
        // Compiles the method expression with expected return type Object, then invokes it with
        // params. paramTypes must match the target method's signature and line up with params by
        // position.
        FacesContext facesContext = FacesContext.getCurrentInstance();
        ELContext elContext = facesContext.getELContext();
        ExpressionFactory ex = facesContext.getApplication().getExpressionFactory();
        MethodExpression exp = ex.createMethodExpression(elContext, el, Object.class, paramTypes);
        return exp.invoke(elContext, params);
    }

    /**
     *
     * @param el
     * @return Object
     */
    public static Object evaluateEL(String el) {
        // Resolves a value expression, such as a bean property, in the current EL context and
        // returns the value untyped.
        FacesContext facesContext = FacesContext.getCurrentInstance();
        ELContext elContext = facesContext.getELContext();
        ExpressionFactory ex = facesContext.getApplication().getExpressionFactory();
        ValueExpression exp = ex.createValueExpression(elContext, el, Object.class);
        return exp.getValue(elContext);
    }

    /**
     *
     * @param message
     * @param vce
     */
    public static void addValidationErrorMessage(String message, ValueChangeEvent vce) {
        // The message is attached to the component's client id with a blank detail. Only the five
        // rich input types listed are also flagged invalid; any other component gets the message
        // without the invalid flag.
        FacesContext.getCurrentInstance().addMessage(vce.getComponent().getClientId(),
                                                     new FacesMessage(FacesMessage.SEVERITY_ERROR, message, " "));
        // Set invalid to rich component
        if (vce.getComponent() instanceof RichInputText) {
            ((RichInputText)vce.getComponent()).setValid(false);
        } else if (vce.getComponent() instanceof RichInputDate) {
            ((RichInputDate)vce.getComponent()).setValid(false);
        } else if (vce.getComponent() instanceof RichInputListOfValues) {
            ((RichInputListOfValues)vce.getComponent()).setValid(false);
        } else if (vce.getComponent() instanceof RichSelectOneChoice) {
            ((RichSelectOneChoice)vce.getComponent()).setValid(false);
        } else if (vce.getComponent() instanceof RichSelectOneRadio) {
            ((RichSelectOneRadio)vce.getComponent()).setValid(false);
        }
    }

    /**
     *
     * @param iterName
     * @param attrName
     * @return String
     */
    public static String getGroovySum(String iterName, String attrName) {
        // Resolves the iterator's view object by name and delegates to the overload below.
        ViewObject vo = ADFUtils.findIterator(iterName).getViewObject();
        return getGroovySum(vo, attrName);
    }

    /**
     *
     * @param vo
     * @param attrName
     * @return String
     */
    public static String getGroovySum(ViewObject vo, String attrName) {
        // A null view object and a null sum both give "0". Otherwise the BigDecimal's own text is
        // returned with its scale kept, so a sum of 12.50 returns "12.50".
        if (vo == null)
            return "0";
        GroovyUtils groovy = GroovyUtils.get(vo);
        BigDecimal val = groovy.sum(attrName);
        try {
            if (val == null) {
                return "0";
            } else {
                return val + "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
    }


    /**
     * A password needs at least 8 characters and at least one ASCII lower-case letter, one ASCII
     * capital, one digit and one special character. "Abcdef1!" passes. "abcdefg1!" fails because
     * it has no capital, and "Abcdefg1" fails because it has no special character.
     */
    public boolean checkPasswordPolicy(String originalPassword)
   {
       /*
          Length must be at least 8 chars, with at least one small character,
          one number, one capital and one special char.
        */

       if (originalPassword == null || originalPassword.length() < 8 ) {
           return false;
       }

       int countSmall = 0;
       int countCapital = 0;
       int countSpecial = 0;
       int countNumber = 0;
       String smallString = "abcdefghijklmnopqrstuvwxyz";
       String capitalString = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
       String numberString = "0123456789";

       for (int i = 0; i < originalPassword.length(); i++) {
         char c = originalPassword.charAt(i);
         // Only ASCII letters are counted here. Accented letters count as neither small nor
         // capital, and because they are letters they are not special either.
         if (smallString.indexOf(c) >= 0) {
           countSmall++;
         }
         if (capitalString.indexOf(c) >= 0) {
           countCapital++;
         }
         if (numberString.indexOf(c) >= 0) {
           countNumber++;
         }
         if (isSpecialCharacter(c)) {
           countSpecial++;
         }
       }

       if (countSmall == 0 || countCapital == 0 || countNumber == 0 ||
           countSpecial == 0) {
           return false;
       }
      return true;
   }

  /**
   * Anything that is not a letter, digit or Unicode space counts as special. That includes
   * punctuation, underscore and control characters such as tab.
   */
  private static boolean isSpecialCharacter(Character ch) {
    if (!Character.isLetterOrDigit(ch) && !Character.isSpaceChar(ch))
      return true;
    return false;
  }

    /**
     * Checks that making vParent the parent of pk creates no cycle. sql must take one parameter, a
     * node id, and return that node's row with its parent id in column dParent. A null vParent
     * skips the check. A node that is its own parent raises validationMessage. Otherwise the walk
     * climbs the chain and fails on the first repeated id. For example, with pk 5 and vParent 7,
     * if 7's parent is 9 and 9's parent is 5, then 5 repeats and the circular-reference error is
     * thrown.
     */
    public static void preventCircularReference(DBTransaction dbTransaction, String sql, BigDecimal pk, String displayPk, BigDecimal vParent, String dParent, String validationMessage) {
        PreparedStatement stat = null;
        ResultSet rs = null;
        String circularRef1ErrorMessage = GenLib.getMessage("error.circularRef1");
        String circularRef2ErrorMessage = GenLib.getMessage("error.circularRef2");
        if (vParent != null) {
            if (pk != null && vParent.compareTo(pk) == 0) {
                throw new JboException(GenLib.getMessage(validationMessage));
            }

            // The set is seeded with pk and vParent, so reaching either one again counts as a
            // cycle.
            HashSet<Long> dataSet = new HashSet<Long>();
            if (pk != null) {
                dataSet.add(pk.longValue());
            }

            dataSet.add(vParent.longValue());

            // One prepared statement is reused for every step; only its parameter changes.
            stat = dbTransaction.createPreparedStatement(sql, 1);
            long master = vParent.longValue();
            try {
                // walk up the parent chain until a parent is seen twice or no parent is left
                while (true) {
                    stat.setLong(1, master);
                    rs = stat.executeQuery();
                    try {
                        if (rs.next()) {
                            // getLong reads a SQL NULL parent as 0, so the walk goes on with id 0
                            // and ends when that query returns no row.
                            master = rs.getLong(dParent);
                            boolean added = dataSet.add(master);
                            if (!added) {
                                throw new JboException(circularRef1ErrorMessage + " -- " + displayPk + " -- " +
                                                       circularRef2ErrorMessage);
                            }
                        } else {
                            break;
                        }
                    } catch (Exception sqle) {
                        // The JboException for a cycle passes through unchanged. Other errors go
                        // to the outer catch, which prints them and wraps them in a JboException.
                        if (sqle instanceof JboException) {
                            throw (JboException)sqle;
                        }
                        throw sqle;
                    } finally {
                        DBUtil.close(rs);
                    }
                }

            } catch (Exception sqle) {
                if (sqle instanceof JboException) {
                    throw (JboException)sqle;
                } else {
                    sqle.printStackTrace();
                    throw new JboException(sqle);
                }
            } finally {
                DBUtil.close(rs);
                DBUtil.close(stat);
            }

        }
    }

    /**
     * @param iteratorName
     * @param attributeName
     * @param lovAttribute
     * @param whereClause
     */
    public static void setCustomListWhereClause(String iteratorName, String attributeName, String lovAttribute, String whereClause) {
        // Nothing happens while the iterator's current row has no value for attributeName.
        if (ADFUtils.getAttribute(iteratorName, attributeName) != null) {

            BindingContainer bindings = BindingContext.getCurrent().getCurrentBindingsEntry();

            JUCtrlListBinding lov = (JUCtrlListBinding)bindings.get(lovAttribute);

            ViewObject vo = lov.getListIterBinding().getViewObject();

            // The whole where clause of the list's view object is replaced, not added to.
            vo.setWhereClause(whereClause);

            // Clearing the cache drops rows fetched under the old clause, so the list is queried
            // again with the new one.
            vo.clearCache();
        }

    }
}
