/*
 * Sends the browser to an external system by POST. It reads the target URL and its parameter map
 * from the session and hands them to callURL with "post", which renders a self-submitting hidden
 * form.
 */
package gen.servlet;

import gen.common.GenConstants;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class CallSystemsServlet extends GenericSystemCallerServlet {
 
    public void doPost(HttpServletRequest request, HttpServletResponse response)throws ServletException, IOException {
        HttpSession session = request.getSession();
        Map paramatersMap   = (Map)session.getAttribute(GenConstants.SYSTEM_PARAMETER_MAP);
        String urlToRender = (String)session.getAttribute(GenConstants.SYSTEM_URL);
        
        callURL(response,paramatersMap,urlToRender,"post");
    }
}
