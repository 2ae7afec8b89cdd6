/* Stand-in for the jBPM KIE server (not served), over the JDK's HttpServer: see README, "Stand-ins". */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The KIE server's REST calls that JBPMUtils makes, under /kie-server/services/rest/server/containers/:
 * create a process instance (POST processes/{id}/instances, answering the new instance id), list an
 * instance's active work items (GET processes/instances/{id}/workitems), read an instance with its
 * variables (GET processes/instances/{id}?withVars=true), start and complete a task (PUT
 * tasks/{id}/states/started|completed, answering 201). Each step of a process is a work item and
 * its task in the TASK table, owned by the step's actor; variables are kept in TASKVARIABLEIMPL.
 * The steps come from a properties file: processId=TaskName:actor,TaskName:actor,... Users
 * authenticate with HTTP Basic against BPM_ACTORS.
 * Usage: KieServer stepsFile [port (8180)]; the database is the system properties db.url, db.user, db.password.
 */
public class KieServer {
    /**
     * Any container name matches and none is checked, unlike the KIE server, which answers a call
     * to an unknown container with an error.
     */
    private static final Pattern CALL = Pattern.compile(
        ".*/containers/[^/]+/(?:processes/([^/]+)/instances|processes/instances/(\\d+)(/workitems)?|tasks/(\\d+)/states/(started|completed))");
    private final HttpServer server;
    private final Properties steps = new Properties();
    private final String url;
    private final String user;
    private final String password;

    public KieServer(String stepsFile, int port, String url, String user, String password) throws IOException {
        try (InputStream in = new FileInputStream(stepsFile)) {
            steps.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        this.url = url;
        this.user = user;
        this.password = password;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/kie-server/services/rest/server/containers/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Only the path is matched and the query string is ignored, so withVars has no effect and
        // an instance is always returned with its variables, unlike the KIE server, which includes
        // them only when withVars=true.
        Matcher m = CALL.matcher(exchange.getRequestURI().getPath());
        try (Connection con = DriverManager.getConnection(url, user, password)) {
            String actor = authenticated(con, exchange.getRequestHeaders().getFirst("Authorization"));
            if (actor == null) {
                send(exchange, 401, "");
            } else if (!m.matches()) {
                send(exchange, 404, "");
            } else if (m.group(1) != null && "POST".equals(exchange.getRequestMethod())) {
                send(exchange, 201, String.valueOf(createInstance(con, m.group(1), body)));
            } else if (m.group(2) != null && m.group(3) != null) {
                send(exchange, 200, workItems(con, Long.parseLong(m.group(2))).toString());
            } else if (m.group(2) != null) {
                // An unknown instance gets 200 here, with no process-id and empty lists, unlike
                // the KIE server, which answers 404.
                send(exchange, 200, instance(con, Long.parseLong(m.group(2))).toString());
            } else if (m.group(4) != null && "PUT".equals(exchange.getRequestMethod())) {
                send(exchange, changeTask(con, Long.parseLong(m.group(4)), m.group(5), body) ? 201 : 404, "");
            } else {
                send(exchange, 405, "");
            }
        } catch (SQLException | RuntimeException e) {
            send(exchange, 500, String.valueOf(e));
        }
    }

    /** The actor of the Basic credentials, or null when they do not match BPM_ACTORS. */
    private static String authenticated(Connection con, String authorization) throws SQLException {
        if (authorization == null || !authorization.startsWith("Basic "))
            return null;
        String[] pair = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        String stored = value(con, "SELECT PASSWORD FROM BPM_ACTORS WHERE ACTORS_PK = ?", pair[0]);
        return stored != null && pair.length == 2 && stored.equals(pair[1]) ? pair[0] : null;
    }

    private long createInstance(Connection con, String processId, String body) throws SQLException {
        if (steps.getProperty(processId) == null)
            throw new IllegalArgumentException("Unknown process " + processId);
        long instance = Long.parseLong(value(con, "SELECT COALESCE(MAX(PROCESSINSTANCEID), 0) + 1 FROM TASK"));
        createTask(con, processId, instance, 0, variables(body));
        return instance;
    }

    /** The task of the process's step at index, with the instance's variables. */
    private void createTask(Connection con, String processId, long instance, int index, Map<String, Object> variables) throws SQLException {
        String[] step = steps.getProperty(processId).split(",")[index].trim().split(":");
        long workItem = Long.parseLong(value(con, "SELECT COALESCE(MAX(WORKITEMID), 0) + 1 FROM TASK"));
        update(con, "INSERT INTO TASK (NAME, WORKITEMID, ACTUALOWNER_ID, PROCESSINSTANCEID, STATUS) VALUES (?, ?, ?, ?, 'Reserved')",
               step[0], workItem, step[1], instance);
        String task = value(con, "SELECT ID FROM TASK WHERE WORKITEMID = ?", workItem);
        for (Map.Entry<String, Object> v : variables.entrySet())
            update(con, "INSERT INTO TASKVARIABLEIMPL (TASKID, NAME, VALUE) VALUES (?, ?, ?)", task, v.getKey(), String.valueOf(v.getValue()));
        update(con, "INSERT INTO TASKVARIABLEIMPL (TASKID, NAME, VALUE) VALUES (?, 'processId', ?)", task, processId);
    }

    /** Starts or completes a task; completing one opens the process's next step. */
    private boolean changeTask(Connection con, long task, String state, String body) throws SQLException {
        // The caller is not checked against the task's owner here, so any authenticated actor can
        // start or complete any task, unlike the KIE server, which rejects a user who may not act
        // on the task.
        String instance = value(con, "SELECT PROCESSINSTANCEID FROM TASK WHERE ID = ? AND STATUS IN ('Reserved', 'InProgress')", task);
        if (instance == null)
            return false;
        if ("started".equals(state)) {
            update(con, "UPDATE TASK SET STATUS = 'InProgress' WHERE ID = ?", task);
            return true;
        }
        update(con, "UPDATE TASK SET STATUS = 'Completed' WHERE ID = ?", task);
        Map<String, Object> variables = instanceVariables(con, Long.parseLong(instance));
        Map<String, Object> output = variables(body);
        for (Map.Entry<String, Object> v : output.entrySet())
            update(con, "INSERT INTO TASKVARIABLEIMPL (TASKID, NAME, VALUE) VALUES (?, ?, ?)", task, v.getKey(), String.valueOf(v.getValue()));
        variables.putAll(output);
        String processId = (String)variables.remove("processId");
        int done = Integer.parseInt(value(con, "SELECT COUNT(*) FROM TASK WHERE PROCESSINSTANCEID = ?", instance));
        if (done < steps.getProperty(processId).split(",").length)
            createTask(con, processId, Long.parseLong(instance), done, variables);
        return true;
    }

    private static Map<String, Object> variables(String json) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        if (json != null && !json.trim().isEmpty())
            map.putAll(new JSONObject(json).toMap());
        return map;
    }

    /** The instance's variables: each task's, later tasks' values winning. */
    private static Map<String, Object> instanceVariables(Connection con, long instance) throws SQLException {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        try (PreparedStatement st = con.prepareStatement("SELECT V.NAME, V.VALUE FROM TASKVARIABLEIMPL V JOIN TASK T ON T.ID = V.TASKID " +
                                                         "WHERE T.PROCESSINSTANCEID = ? ORDER BY V.ID")) {
            st.setLong(1, instance);
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next())
                    map.put(rs.getString(1), rs.getString(2));
            }
        }
        return map;
    }

    private static List<JSONObject> activeTasks(Connection con, long instance) throws SQLException {
        List<JSONObject> tasks = new ArrayList<JSONObject>();
        try (PreparedStatement st = con.prepareStatement("SELECT ID, NAME, WORKITEMID, ACTUALOWNER_ID, STATUS FROM TASK " +
                                                         "WHERE PROCESSINSTANCEID = ? AND STATUS <> 'Completed' ORDER BY ID")) {
            st.setLong(1, instance);
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next())
                    tasks.add(new JSONObject().put("task-id", rs.getLong(1)).put("task-name", rs.getString(2))
                                              .put("work-item-id", rs.getLong(3)).put("task-actual-owner", rs.getString(4))
                                              .put("task-status", rs.getString(5)));
            }
        }
        return tasks;
    }

    private static JSONObject workItems(Connection con, long instance) throws SQLException {
        JSONArray items = new JSONArray();
        for (JSONObject task : activeTasks(con, instance))
            items.put(new JSONObject().put("work-item-id", task.getLong("work-item-id")).put("work-item-name", task.getString("task-name"))
                                      .put("work-item-state", 0).put("process-instance-id", instance));
        return new JSONObject().put("work-item-instance", items);
    }

    private static JSONObject instance(Connection con, long instance) throws SQLException {
        Map<String, Object> variables = instanceVariables(con, instance);
        JSONArray summary = new JSONArray();
        for (JSONObject task : activeTasks(con, instance))
            summary.put(task);
        return new JSONObject().put("process-instance-id", instance).put("process-id", variables.remove("processId"))
                               .put("active-user-tasks", new JSONObject().put("task-summary", summary))
                               .put("process-instance-variables", new JSONObject(variables));
    }

    private static String value(Connection con, String sql, Object... params) throws SQLException {
        try (PreparedStatement st = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++)
                st.setObject(i + 1, params[i]);
            try (ResultSet rs = st.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    private static void update(Connection con, String sql, Object... params) throws SQLException {
        try (PreparedStatement st = con.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++)
                st.setObject(i + 1, params[i]);
            st.executeUpdate();
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        KieServer kie = new KieServer(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 8180,
                                      System.getProperty("db.url", "jdbc:mariadb://127.0.0.1:3307/erp_sso"),
                                      System.getProperty("db.user", "erp"), System.getProperty("db.password", "erp"));
        kie.start();
        System.out.println("KIE server stand-in listening on 127.0.0.1:" + kie.getPort());
    }
}
