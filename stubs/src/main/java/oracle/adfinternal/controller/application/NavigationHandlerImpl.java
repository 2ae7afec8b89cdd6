/* Stand-in for Oracle ADF (not served): see README, "Stand-ins". */
package oracle.adfinternal.controller.application;

import javax.faces.application.NavigationHandler;
import javax.faces.context.FacesContext;

/** The controller's navigation handler: it decorates the JSF handler it is given. */
public class NavigationHandlerImpl extends NavigationHandler {
    private final NavigationHandler parent;

    protected NavigationHandlerImpl(NavigationHandler parent) {
        this.parent = parent;
    }

    public void handleNavigation(FacesContext context, String fromAction, String outcome) {
        parent.handleNavigation(context, fromAction, outcome);
    }
}
