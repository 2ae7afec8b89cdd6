/*
 * Runs the application from src/main/webapp in embedded Jetty, once per JVM, on a free port, after
 * binding the test database in JNDI; url builds addresses on that port. Browser acts as one user's
 * browser over HttpURLConnection. Cookies collect across calls, redirects are not followed, and
 * each send overwrites status, Location, content type and body with the latest response. login and
 * submit build on get and post, and submit needs a page with a view state already in body.
 */
package gen.test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/** The web application in embedded Jetty with its own web.xml, and a browser-like client keeping cookies. */
public final class Web {
    private static Server server;
    private static int port;

    public static synchronized void start() throws Exception {
        // Later calls return at once, so every test shares one server and one port.
        if (server != null)
            return;
        // Bound before start so that the web application's startup can look up erp_ssoDS.
        Db.bind();
        // Port 0 lets Jetty take any free port; the real one is read from the first connector
        // after start.
        server = new Server(0);
        WebAppContext app = new WebAppContext("src/main/webapp", "/");
        // The test run's class path takes precedence over the web application's own libraries.
        app.setParentLoaderPriority(true);
        // A failure while the application starts makes server.start throw, instead of leaving the
        // context unavailable.
        app.setThrowUnavailableOnStartupException(true);
        // Added alongside the servlets of the application's web.xml.
        app.addServlet(SessionValues.class, "/test-session");
        server.setHandler(app);
        server.start();
        port = ((ServerConnector)server.getConnectors()[0]).getLocalPort();
    }

    /** Keeps the request's parameters on the session, as a page bean of an application would. */
    public static class SessionValues extends javax.servlet.http.HttpServlet {
        /**
         * Only the first value of each parameter is stored; for example, /test-session?a=1&a=2
         * sets attribute a to "1".
         */
        protected void doGet(javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse res) {
            for (Map.Entry<String, String[]> e : req.getParameterMap().entrySet())
                req.getSession().setAttribute(e.getKey(), e.getValue()[0]);
        }
    }

    /**
     * Valid only after start; before it, port is 0.
     */
    public static String url(String path) {
        return "http://127.0.0.1:" + port + path;
    }

    /** One user's browser: its cookies, and the last page it got. */
    public static class Browser {
        public final Map<String, String> cookies = new LinkedHashMap<String, String>();
        public int status;
        public String location;
        public String body;
        public byte[] bytes;
        public String contentType;

        public Browser get(String path) throws IOException {
            return send("GET", path, null, null);
        }

        public Browser post(String path, Map<String, String> form) throws IOException {
            // Pairs are joined in map order and encoded as UTF-8; for example, a=1 and b=x y give
            // a=1&b=x+y.
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : form.entrySet())
                sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                  .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            return send("POST", path, "application/x-www-form-urlencoded", sb.toString().getBytes(StandardCharsets.UTF_8));
        }

        public Browser send(String method, String path, String type, byte[] content) throws IOException {
            // Absolute URLs are used as given, and others are resolved against the embedded
            // server.
            HttpURLConnection c = (HttpURLConnection)new URL(path.startsWith("http") ? path : url(path)).openConnection();
            // Redirects are not followed, so tests can check the status and Location themselves.
            c.setInstanceFollowRedirects(false);
            c.setRequestMethod(method);
            c.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; Linux x86_64; rv:128.0) Gecko/20100101 Firefox/128.0");
            // All kept cookies go in one Cookie header, in the order they were first set.
            if (!cookies.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> e : cookies.entrySet())
                    sb.append(sb.length() == 0 ? "" : "; ").append(e.getKey()).append('=').append(e.getValue());
                c.setRequestProperty("Cookie", sb.toString());
            }
            if (content != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", type);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(content);
                }
            }
            status = c.getResponseCode();
            location = c.getHeaderField("Location");
            contentType = c.getContentType();
            // Only the name=value part before the first ';' is kept, so attributes such as Path or
            // Expires are dropped. A cookie with an existing name replaces the earlier value in
            // place.
            List<String> set = c.getHeaderFields().get("Set-Cookie");
            if (set != null)
                for (String s : set) {
                    String pair = s.split(";", 2)[0];
                    cookies.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
            // Error statuses give their body through getErrorStream, which may be null, and then
            // bytes and body are empty.
            InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null)
                try (InputStream i = in) {
                    i.transferTo(buf);
                }
            bytes = buf.toByteArray();
            // The body is decoded as UTF-8 whatever the content type says.
            body = new String(bytes, StandardCharsets.UTF_8);
            return this;
        }

        /** Logs in through index.jsp as the SSO portal does. */
        public Browser login(String user, String password, String system, String department, int language) throws IOException {
            // User and password are URL-encoded, while system, department and language are put in
            // as given.
            return get("/index.jsp?userNameParamKey=" + URLEncoder.encode(user, "UTF-8") + "&passwordParamKey=" +
                       URLEncoder.encode(password, "UTF-8") + "&applicationCodeParamKey=" + system + "&departmentParamKey=" +
                       department + "&userLanguageParamKey=" + language);
        }

        /** Full submit of a command of the page's form, as Trinidad's script posts it. */
        public Browser submit(String path, String command) throws IOException {
            // Posts back the first view state field found in the last page. If the last response
            // held none, it throws.
            Matcher m = Pattern.compile("name=\"javax.faces.ViewState\"[^>]*value=\"([^\"]*)\"").matcher(body);
            if (!m.find())
                throw new IllegalStateException("No view state in " + body);
            Map<String, String> form = new LinkedHashMap<String, String>();
            // The fields post form f1 with the command's id as source. The view state value has
            // its colon entity turned back into ':'.
            form.put("org.apache.myfaces.trinidad.faces.FORM", "f1");
            form.put("source", command);
            form.put("javax.faces.ViewState", m.group(1).replace("&#x3a;", ":"));
            return post(path, form);
        }
    }
}
