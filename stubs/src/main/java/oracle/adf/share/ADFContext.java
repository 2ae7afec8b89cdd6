/* Stand-in for Oracle ADF (not served): see README, "Stand-ins". */
package oracle.adf.share;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The ADF context of the current request: inside a Faces request it sits on the FacesContext;
 * elsewhere on the request and response that ServletADFFilter bound to the thread.
 */
public class ADFContext {
    private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<HttpServletRequest>();
    private static final ThreadLocal<HttpServletResponse> RESPONSE = new ThreadLocal<HttpServletResponse>();
    /**
     * getCurrent gives this one shared object on every thread, whereas ADF's own
     * ADFContext.getCurrent gives the calling thread's context; here only the request and response
     * held in the thread locals, or the FacesContext, differ per thread.
     */
    private static final ADFContext INSTANCE = new ADFContext();

    public static ADFContext getCurrent() {
        return INSTANCE;
    }

    public static void bind(HttpServletRequest request, HttpServletResponse response) {
        REQUEST.set(request);
        RESPONSE.set(response);
    }

    public static void unbind() {
        REQUEST.remove();
        RESPONSE.remove();
    }

    public HttpServletRequest getRequest() {
        FacesContext fc = FacesContext.getCurrentInstance();
        if (fc != null && fc.getExternalContext().getRequest() instanceof HttpServletRequest)
            return (HttpServletRequest)fc.getExternalContext().getRequest();
        return REQUEST.get();
    }

    public HttpServletResponse getResponse() {
        FacesContext fc = FacesContext.getCurrentInstance();
        if (fc != null && fc.getExternalContext().getResponse() instanceof HttpServletResponse)
            return (HttpServletResponse)fc.getExternalContext().getResponse();
        return RESPONSE.get();
    }

    /** The session's attributes; an empty map that keeps nothing when there is no request. */
    public Map<String, Object> getSessionScope() {
        FacesContext fc = FacesContext.getCurrentInstance();
        if (fc != null)
            return fc.getExternalContext().getSessionMap();
        HttpServletRequest request = REQUEST.get();
        if (request == null)
            return new HashMap<String, Object>();
        final HttpSession session = request.getSession(true);
        return new AbstractMap<String, Object>() {
            public Object get(Object key) {
                return session.getAttribute(String.valueOf(key));
            }

            public Object put(String key, Object value) {
                Object old = session.getAttribute(key);
                session.setAttribute(key, value);
                return old;
            }

            public Object remove(Object key) {
                Object old = session.getAttribute(String.valueOf(key));
                session.removeAttribute(String.valueOf(key));
                return old;
            }

            public Set<Map.Entry<String, Object>> entrySet() {
                Set<Map.Entry<String, Object>> set = new HashSet<Map.Entry<String, Object>>();
                for (Enumeration<String> e = session.getAttributeNames(); e.hasMoreElements(); ) {
                    String n = e.nextElement();
                    set.add(new SimpleEntry<String, Object>(n, session.getAttribute(n)));
                }
                return Collections.unmodifiableSet(set);
            }
        };
    }

    /** Clears a scope; only "sessionScope" is held here. */
    public void removeScope(String scopeName) {
        if ("sessionScope".equals(scopeName)) {
            Map<String, Object> scope = getSessionScope();
            for (String key : new HashSet<String>(scope.keySet()))
                scope.remove(key);
        }
    }
}
