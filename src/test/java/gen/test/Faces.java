/*
 * Builds a standalone Faces request for tests. Each constructor call resets the process-wide
 * FactoryFinder to MyFaces Test mock factories and then creates the lifecycle, context and
 * application from them. It also adds the EL resolvers declared by faces-config.xml files on the
 * class path, registers ScriptRenderKit as the HTML basic render kit, and sets a view root.
 * Because the factories are global, only one Faces is live at a time, and release must be called
 * before the next is built. scripts collects what code under test adds through the render kit.
 */
package gen.test;

import java.util.ArrayList;
import java.util.List;

import javax.faces.FactoryFinder;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.lifecycle.LifecycleFactory;
import javax.faces.render.RenderKitFactory;

import org.apache.myfaces.test.mock.MockApplication;
import org.apache.myfaces.test.mock.MockFacesContext;
import org.apache.myfaces.test.mock.MockFacesContextFactory;
import org.apache.myfaces.test.mock.MockHttpServletRequest;
import org.apache.myfaces.test.mock.MockHttpServletResponse;
import org.apache.myfaces.test.mock.MockHttpSession;
import org.apache.myfaces.test.mock.MockRenderKit;
import org.apache.myfaces.test.mock.MockServletContext;
import org.apache.myfaces.test.mock.lifecycle.MockLifecycle;
import org.apache.myfaces.test.mock.lifecycle.MockLifecycleFactory;
import org.apache.myfaces.trinidad.render.ExtendedRenderKitService;

/**
 * A Faces request made with MyFaces Test mocks, on a view and an HTTP session, whose render kit
 * also is Trinidad's ExtendedRenderKitService (as ADF's is) and keeps the scripts added.
 */
public final class Faces {
    public final MockServletContext servletContext = new MockServletContext();
    public final MockHttpSession session = new MockHttpSession();
    public final MockHttpServletRequest request;
    public final MockHttpServletResponse response = new MockHttpServletResponse();
    public final MockFacesContext context;
    public final List<String> scripts = new ArrayList<String>();

    public Faces(String viewId) {
        this(viewId, null);
    }

    /** A new request on the view, in the given session's servlet context (a new session when null). */
    public Faces(String viewId, MockHttpSession sameSession) {
        // With sameSession, the request joins an earlier Faces' session, which is then attached to
        // this instance's new servlet context.
        MockHttpSession s = sameSession != null ? sameSession : session;
        s.setServletContext(servletContext);
        request = new MockHttpServletRequest(s);
        request.setServletContext(servletContext);
        // Sets context path '', servlet path /faces, and the view id as path info, so a request
        // for /languages.jspx reads as /faces/languages.jspx.
        request.setPathElements("", "/faces", viewId, null);
        // an initial (not postback) request, as Trinidad's phase listener marks it
        request.setAttribute("org.apache.myfaces.trinidadinternal.context.AdfFacesPhaseListener.POSTBACK", Boolean.FALSE);
        // Factories left by an earlier Faces are dropped first; otherwise getFactory would return
        // them and the mock class names set next would not take effect.
        FactoryFinder.releaseFactories();
        FactoryFinder.setFactory(FactoryFinder.APPLICATION_FACTORY, "org.apache.myfaces.test.mock.MockApplicationFactory");
        FactoryFinder.setFactory(FactoryFinder.FACES_CONTEXT_FACTORY, "org.apache.myfaces.test.mock.MockFacesContextFactory");
        FactoryFinder.setFactory(FactoryFinder.LIFECYCLE_FACTORY, "org.apache.myfaces.test.mock.lifecycle.MockLifecycleFactory");
        FactoryFinder.setFactory(FactoryFinder.RENDER_KIT_FACTORY, "org.apache.myfaces.test.mock.MockRenderKitFactory");
        // The lifecycle is fetched before the context, because the context factory takes it as an
        // argument.
        MockLifecycle lifecycle = (MockLifecycle)((MockLifecycleFactory)FactoryFinder.getFactory(FactoryFinder.LIFECYCLE_FACTORY))
            .getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);
        context = (MockFacesContext)((MockFacesContextFactory)FactoryFinder.getFactory(FactoryFinder.FACES_CONTEXT_FACTORY))
            .getFacesContext(servletContext, request, response, lifecycle);
        MockApplication application =
            (MockApplication)((javax.faces.application.ApplicationFactory)FactoryFinder.getFactory(FactoryFinder.APPLICATION_FACTORY)).getApplication();
        // The context gets the mock factory's application, the same instance the EL resolvers are
        // added to next.
        context.setApplication(application);
        // the EL resolvers that the faces-config files on the class path register, as the Faces runtime adds them
        try {
            // Every faces-config.xml on the class path is read, and each el-resolver element's
            // text is a class name instantiated by its no-argument constructor. Any failure in
            // reading, parsing or creating becomes an IllegalStateException, and no Faces is made.
            for (java.net.URL url : java.util.Collections.list(getClass().getClassLoader().getResources("META-INF/faces-config.xml"))) {
                org.w3c.dom.NodeList resolvers = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(url.toString()).getElementsByTagName("el-resolver");
                for (int i = 0; i < resolvers.getLength(); i++)
                    application.addELResolver((javax.el.ELResolver)Class.forName(resolvers.item(i).getTextContent().trim())
                                              .getDeclaredConstructor().newInstance());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        ((RenderKitFactory)FactoryFinder.getFactory(FactoryFinder.RENDER_KIT_FACTORY))
            .addRenderKit(RenderKitFactory.HTML_BASIC_RENDER_KIT, new ScriptRenderKit());
        // The view uses the HTML basic render kit id, under which ScriptRenderKit was just
        // registered, so render kit lookups for this view reach it.
        UIViewRoot root = new UIViewRoot();
        root.setViewId(viewId);
        root.setRenderKitId(RenderKitFactory.HTML_BASIC_RENDER_KIT);
        context.setViewRoot(root);
        // Created last, on the finished external context; release frees it first.
        requestContext = new org.apache.myfaces.trinidadinternal.context.RequestContextFactoryImpl().createContext(context.getExternalContext());
    }

    private final org.apache.myfaces.trinidad.context.RequestContext requestContext;

    /** Logs the user in through GenLib.login and keeps the user on the session, as the filter does. */
    public gen.common.UserInfo login(String user, String password, String system, String group, String department,
                                     int language) throws Exception {
        // The UserInfo is keyed userKey in the session map, and the connection is closed as soon
        // as login returns.
        try (java.sql.Connection con = Db.connection()) {
            gen.common.UserInfo info = gen.common.GenLib.login(con, user, password, system, group, department, language);
            context.getExternalContext().getSessionMap().put("userKey", info);
            return info;
        }
    }

    public void release() {
        // Releases in reverse order of creation. Clearing the factories lets the next Faces
        // register its own.
        requestContext.release();
        context.release();
        FactoryFinder.releaseFactories();
    }

    /**
     * Only addScript has an effect, recording each script in order. The encode methods write
     * nothing, so scripts never reach the response, and rendering is neither short-circuited nor
     * stateless.
     */
    private class ScriptRenderKit extends MockRenderKit implements ExtendedRenderKitService {
        public void addScript(FacesContext fc, String script) {
            scripts.add(script);
        }

        public void encodeScripts(FacesContext fc) {
        }

        public boolean shortCircuitRenderView(FacesContext fc) {
            return false;
        }

        public boolean isStateless(FacesContext fc) {
            return false;
        }

        public void encodeBegin(FacesContext fc) {
        }

        public void encodeEnd(FacesContext fc) {
        }

        public void encodeFinally(FacesContext fc) {
        }
    }
}
