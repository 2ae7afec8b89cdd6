/*
 * Stateless static helpers: date arithmetic and formatting with Calendar and SimpleDateFormat in
 * the default time zone and locale, invoking EL method expressions in the current Faces context,
 * and a blank test.
 */
package com.sd.util.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.el.MethodExpression;
import javax.faces.context.FacesContext;

/** Date and expression helpers. */
public class Util {
    private Util() {
    }

    public static Date addDaysToDate(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.add rolls the month and year over, so 30/01/2023 plus 3 gives 02/02/2023, and a
        // negative count goes back.
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    /** dd/MM/yyyy */
    public static String formatDate(Date date) {
        return formatDate(date, "dd/MM/yyyy");
    }

    public static String formatDate(Date date, String pattern) {
        // A new formatter is built on each call, so no formatter state is shared between threads;
        // a null date gives null, not "".
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** Calls the method an EL expression names, such as #{bindings.X.collectionModel.makeCurrent}. */
    public static Object invokeMethod(String methodExpression, Class<?> returnType, Class[] paramTypes, Object[] args) {
        FacesContext fc = FacesContext.getCurrentInstance();
        MethodExpression me =
            fc.getApplication().getExpressionFactory().createMethodExpression(fc.getELContext(), methodExpression,
                                                                             returnType == null ? Object.class : returnType,
                                                                             paramTypes);
        return me.invoke(fc.getELContext(), args);
    }

    public static boolean isObjectEmpty(Object value) {
        // Whitespace-only text counts as empty, but 0 or false do not.
        return value == null || value.toString().trim().isEmpty();
    }
}
