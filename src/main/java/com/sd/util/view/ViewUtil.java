package com.sd.util.view;

import java.util.Locale;

import javax.faces.context.FacesContext;

/** The locale the user sees the current view in. */
public class ViewUtil {
    private ViewUtil() {
    }

    public static Locale getLocale() {
        FacesContext fc = FacesContext.getCurrentInstance();
        return fc == null || fc.getViewRoot() == null ? null : fc.getViewRoot().getLocale();
    }
}
