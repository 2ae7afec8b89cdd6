/*
 * Wraps JSF navigation so that expired logins end. Before each navigation it checks the user
 * stored in the session; if that user's login end date has passed, it invalidates the session and
 * navigates to the mainpage outcome instead. All other navigation passes unchanged to the wrapped
 * handler.
 */
package gen.common;

import java.util.Date;

import javax.faces.application.NavigationHandler;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.adfinternal.controller.application.NavigationHandlerImpl;

public class CustomNavigationHandler extends NavigationHandlerImpl {

    private final NavigationHandler baseNavigationHandler;

    public CustomNavigationHandler(NavigationHandler base) {
        super(base);
        baseNavigationHandler = base;
    }

    public void handleNavigation(FacesContext facesContext, String fromAction,
                                 String outcome) {
        HttpServletRequest request =
            (HttpServletRequest)facesContext.getExternalContext().getRequest();
        // Passing false keeps this check from creating a session for requests that have none.
        HttpSession session = request.getSession(false);
        if (session != null) {
            UserInfo user = (UserInfo)session.getAttribute(GenConstants.USER_KEY);
            if (user != null) {
                Date loginEndDate = user.getLoginEndDateG();
                // A null end date means the login does not expire. The check compares milliseconds
                // and fires only when the end date is strictly earlier than now.
                if (loginEndDate != null &&
                    loginEndDate.getTime() < new Date().getTime()) {
                    session.invalidate();
                    baseNavigationHandler.handleNavigation(facesContext, "mainpage",
                                                     "mainpage");
                    return;
                }
            }
        }
        baseNavigationHandler.handleNavigation(facesContext, fromAction, outcome);
    }

}
