/*
 * Static wrappers over the current ADFContext and FacesContext. Session, request and response come
 * from ADFContext. View, locale, expressions and messages come from the FacesContext of the
 * running request, so callers must be inside a Faces request, except where a method checks for
 * that and returns null.
 */
package com.sd.util.adf;

import java.util.Locale;

import javax.el.ELContext;
import javax.faces.application.FacesMessage;
import javax.faces.application.ViewHandler;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.adf.share.ADFContext;

/** Faces helpers: session, request, messages, expressions and the current view. */
public class JSFUtils {
    private JSFUtils() {
    }

    /** The session's value; null outside a request. */
    public static Object getFromSession(String key) {
        // Session values live in ADF's session scope map, so a value written by storeOnSession is
        // read back here under the same key.
        return ADFContext.getCurrent().getSessionScope().get(key);
    }

    /** Keeps the value on the session; does nothing outside a request. */
    public static void storeOnSession(String key, Object value) {
        ADFContext.getCurrent().getSessionScope().put(key, value);
    }

    public static HttpServletRequest getRequest() {
        return ADFContext.getCurrent().getRequest();
    }

    public static HttpServletResponse getResponse() {
        return ADFContext.getCurrent().getResponse();
    }

    public static ServletContext getContext() {
        return (ServletContext)FacesContext.getCurrentInstance().getExternalContext().getContext();
    }

    public static Locale getLocale() {
        FacesContext fc = FacesContext.getCurrentInstance();
        // Returns null when there is no Faces request or no view root yet.
        return fc == null || fc.getViewRoot() == null ? null : fc.getViewRoot().getLocale();
    }

    /** The current view's file name without folder and extension: /pages/mainpage.jspx gives mainpage. */
    public static String getJSPName() {
        FacesContext fc = FacesContext.getCurrentInstance();
        if (fc == null || fc.getViewRoot() == null || fc.getViewRoot().getViewId() == null)
            return null;
        String name = fc.getViewRoot().getViewId();
        // When there is no slash, lastIndexOf gives -1 and the whole id is kept.
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // Only the last extension is removed, so a.b.jspx gives a.b, and a name without a dot is
        // returned whole.
        return dot < 0 ? name : name.substring(0, dot);
    }

    public static Object resolveExpression(String expression) {
        FacesContext fc = FacesContext.getCurrentInstance();
        ELContext el = fc.getELContext();
        // Object.class as the expected type means the value is returned without coercion;
        // #{bindings.X.inputValue} gives the bound value.
        return fc.getApplication().getExpressionFactory().createValueExpression(el, expression, Object.class).getValue(el);
    }

    public static void addFacesErrorMessage(String message) {
        // A null client id makes this a global message; the summary and the detail are the same
        // text.
        FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, message, message));
    }

    public static void showErrorMessageAsIs(String message) {
        FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, message, message));
    }

    public static void showSuccessMessageAsIs(String message) {
        FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, message, message));
    }

    /** Builds the current view anew, so its components read their values again. */
    public static void refreshPage() {
        FacesContext fc = FacesContext.getCurrentInstance();
        String viewId = fc.getViewRoot().getViewId();
        ViewHandler vh = fc.getApplication().getViewHandler();
        UIViewRoot root = vh.createView(fc, viewId);
        // The id is set again on the new root so that it matches the view being replaced.
        root.setViewId(viewId);
        fc.setViewRoot(root);
        // Skips the remaining lifecycle phases, so the fresh root is rendered straight away.
        fc.renderResponse();
    }
}
