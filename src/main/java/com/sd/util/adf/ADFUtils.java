/*
 * Reaches ADF state through BindingContext.getCurrent(). The default data control's application
 * module supplies the transaction used by commit and rollback. The current bindings entry supplies
 * iterators and operation bindings by name. Component lookup walks the JSF view tree, and the
 * popup and navigation helpers queue JavaScript through Trinidad's ExtendedRenderKitService after
 * quoting their text into a JavaScript string literal.
 */
package com.sd.util.adf;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import oracle.adf.model.BindingContext;
import oracle.adf.model.binding.DCIteratorBinding;
import oracle.binding.OperationBinding;
import oracle.jbo.ApplicationModule;
import oracle.jbo.Row;
import oracle.jbo.ViewObject;
import oracle.jbo.server.ApplicationModuleImpl;
import oracle.jbo.server.DBTransaction;

import org.apache.myfaces.trinidad.render.ExtendedRenderKitService;
import org.apache.myfaces.trinidad.util.Service;

/** Helpers over the current binding container, the application module and page scripts. */
public class ADFUtils {
    private ADFUtils() {
    }

    public static ApplicationModule getDefaultApplicationModuleForDataControl() {
        return BindingContext.getCurrent().getDefaultDataControl().getApplicationModule();
    }

    public static DBTransaction getDefaultDBTransaction() {
        // The cast requires the default module to be an ApplicationModuleImpl, and it throws
        // ClassCastException otherwise.
        return ((ApplicationModuleImpl)getDefaultApplicationModuleForDataControl()).getDBTransaction();
    }

    public static ViewObject getViewObjectFromAppModule(String viewObjectName) {
        return getDefaultApplicationModuleForDataControl().findViewObject(viewObjectName);
    }

    public static DCIteratorBinding findIterator(String iteratorName) {
        return (DCIteratorBinding)BindingContext.getCurrent().getCurrentBindingsEntry().get(iteratorName);
    }

    /** The attribute of the iterator's current row; null when there is no current row. */
    public static Object getAttribute(String iteratorName, String attributeName) {
        Row row = findIterator(iteratorName).getCurrentRow();
        return row == null ? null : row.getAttribute(attributeName);
    }

    public static void setAttribute(String iteratorName, String attributeName, Object value) {
        // Unlike getAttribute, this needs a current row and throws when the iterator has none.
        findIterator(iteratorName).getCurrentRow().setAttribute(attributeName, value);
    }

    public static Object executeOperator(String operationBindingName) {
        // Returns whatever the bound operation's execute produces, which is null for a void
        // method.
        return ((OperationBinding)BindingContext.getCurrent().getCurrentBindingsEntry().get(operationBindingName)).execute();
    }

    public static void commit() {
        getDefaultDBTransaction().commit();
    }

    public static void commitWithoutMessage() {
        // The flag is put on the session before the commit, so it is already present while the
        // commit runs.
        JSFUtils.storeOnSession("sd.commitNoMessage", "sd.commitNoMessage");
        commit();
    }

    public static void rollback() {
        getDefaultDBTransaction().rollback();
    }

    /** The component with this id anywhere in the view, looked up through naming containers. */
    public static UIComponent findComponentInRoot(String componentId) {
        return find(FacesContext.getCurrentInstance().getViewRoot(), componentId);
    }

    private static UIComponent find(UIComponent parent, String id) {
        // Compares the plain component id, not the client id, so the first component found
        // depth-first wins, testing the parent before its facets and children.
        if (id.equals(parent.getId()))
            return parent;
        for (java.util.Iterator<UIComponent> it = parent.getFacetsAndChildren(); it.hasNext(); ) {
            UIComponent found = find(it.next(), id);
            if (found != null)
                return found;
        }
        return null;
    }

    public static void showPopup(String popupClientId) {
        // The script changes display only if an element with that client id exists.
        addScript("var popup = document.getElementById(" + quote(popupClientId) + "); if (popup) popup.style.display = 'block';");
    }

    public static void openUrlInSameWindow(String url) {
        addScript("window.location.href = " + quote(url) + ";");
    }

    private static void addScript(String script) {
        FacesContext fc = FacesContext.getCurrentInstance();
        // The script is added to the response being rendered and runs in the browser after it
        // loads.
        Service.getRenderKitService(fc, ExtendedRenderKitService.class).addScript(fc, script);
    }

    private static String quote(String text) {
        // Backslashes are escaped first, so the backslashes added for quotes are not doubled
        // again; it's becomes 'it\'s'.
        return "'" + text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n") + "'";
    }
}
