/* Stand-in for Oracle ADF Faces (not served): see README, "Stand-ins". */
package oracle.adf.view.rich.context;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

import org.apache.myfaces.trinidad.context.RequestContext;

/** ADF Faces' request context, on FacesContext and Trinidad's RequestContext. */
public class AdfFacesContext {
    private static final AdfFacesContext INSTANCE = new AdfFacesContext();

    public static AdfFacesContext getCurrentInstance() {
        return INSTANCE;
    }

    public boolean isPostback() {
        RequestContext rc = RequestContext.getCurrentInstance();
        return rc != null ? rc.isPostback() : FacesContext.getCurrentInstance().isPostback();
    }

    public void addPartialTarget(UIComponent component) {
        RequestContext rc = RequestContext.getCurrentInstance();
        if (rc != null && component != null)
            rc.addPartialTarget(component);
    }
}
