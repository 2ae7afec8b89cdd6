/*
 * Wraps the REST calls made to a remote business-process server, along with the database lookups
 * that feed them. The HTTP helpers build a URL from getHost(), a container id and a path suffix
 * from JbpmConstants. They send Basic-authenticated JSON requests with HttpURLConnection and
 * return the body text, parsed JSON or the status code. completeProcess ties the pieces together:
 * it reads the task name from the TASK table, builds the completion body with
 * prepareJsonMapAsString from BPM_PROCESS_VARIABLES rows and session or screen data, then PUTs it
 * to the task's completed state. The static printLog flag gates the extra stderr logging.
 */
package gen.jbpm;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sd.util.adf.ADFUtils;
import com.sd.util.adf.JSFUtils;
import com.sd.util.db.DBUtil;
import com.sd.util.pl.PLUtil;

import gen.common.GenLib;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.jbo.JboException;
import oracle.jbo.server.DBTransactionImpl;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class JBPMUtils {
    /**
     * Shared by all callers of the static methods. A value of 1 turns on the extra logging lines,
     * and any other value leaves only the unconditional ones. It starts at 0 and changes only when
     * the constructor finds a session value.
     */
    static int printLog = 0;

    public JBPMUtils() {
        // Copies the session attribute printLog into the static flag, so constructing any instance
        // changes logging for every later static call. A non-numeric value makes parseInt throw
        // NumberFormatException.
        Object printLogObject = JSFUtils.getFromSession("printLog");
        if (printLogObject != null) {
            printLog = Integer.parseInt(printLogObject.toString());
            System.err.println("printLog : " + printLog);
        }
    }

    /**
     * Sends a GET request to the given URL and returns the response as JSON.
     */
    public static JSONObject getMethod(String reqSignature, String userName, String password) throws MalformedURLException, IOException {

        // Here reqSignature is used as the complete URL, unlike the other helpers, which prefix
        // getHost() and the container id. getCurrentProcessStep builds that full URL itself.
        URL url = new URL(reqSignature);
        if (printLog == 1) {
            System.err.println("URL getMethod: " + url);
        }
        // Basic credentials are userName:password encoded with Base64. getBytes() uses the
        // platform default charset, so the encoding of non-ASCII characters depends on JVM
        // settings.
        String encoding = Base64.getEncoder().encodeToString((userName + ":" + password).getBytes());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Authorization", "Basic " + encoding);
        // getInputStream throws IOException for 4xx and 5xx statuses, so callers see a server
        // error as an exception rather than as an error body.
        InputStream in = new BufferedInputStream(connection.getInputStream());
        String result = IOUtils.toString(in, "UTF-8");
        // The reply must be a JSON object; an array or an empty body makes the JSONObject
        // constructor throw JSONException.
        return new JSONObject(result);
    }

    /**
     * Sends a POST request to the container endpoint and returns the response body.
     */
    public static String postMethodString(String reqSignature, String currentContainerId, String body, String userName, String password) throws MalformedURLException, IOException {

        // If getHost() returns <host>containers/, the container id is 'c1' and reqSignature is
        // 'processes/p1/instances', the request goes to
        // <host>containers/c1/processes/p1/instances.
        URL url = new URL(getHost() + currentContainerId + reqSignature);
        System.err.println("URL postMethodString: " + url);
        if (printLog == 1) {
            System.err.println("URL postMethodString: " + url);
        }
        String encoding = Base64.getEncoder().encodeToString((userName + ":" + password).getBytes());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept", "application/json");
        // setDoOutput must be set before the output stream is opened. It is set even when body is
        // null; in that case nothing is written.
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Authorization", "Basic " + encoding);
        if (body != null) {

            // Content-Length is the UTF-8 byte count, not the character count, so a body with
            // multibyte characters still gets the right length.
            byte[] bytes = body.getBytes("UTF8");
            connection.setRequestProperty("Content-Length", Integer.toString(bytes.length));
            connection.getOutputStream().write(bytes);
        }
        // Reading the response sends the request and waits for the reply. The raw text is returned
        // so that postMethodJson can parse it.
        InputStream in = new BufferedInputStream(connection.getInputStream());
        return IOUtils.toString(in, "UTF-8");
    }

    /**
     * Sends a PUT request to the container endpoint and returns the response body.
     */
    public static String putMethodString(String reqSignature, String currentContainerId, String userName, String password) throws MalformedURLException, IOException {
        // Sends no request body at all; only the URL, headers and credentials reach the server.
        URL url = new URL(getHost() + currentContainerId + reqSignature);
        System.err.println("URL putMethodString: " + url);
        if (printLog == 1) {
            System.err.println("URL putMethodString: " + url);
        }
        String encoding = Base64.getEncoder().encodeToString((userName + ":" + password).getBytes());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);

        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestMethod("PUT");
        connection.setRequestProperty("Authorization", "Basic " + encoding);
        InputStream in = new BufferedInputStream(connection.getInputStream());
        return IOUtils.toString(in, "UTF-8");
    }

    /**
     * Sends a PUT request to the container endpoint and returns the HTTP status code.
     */
    public static int putMethodInt(String reqSignature, String currentContainerId, String body, String userName, String password) throws MalformedURLException, IOException {
        // Unlike putMethodString, it never reads the response body and takes only the status line.
        URL url = new URL(getHost() + currentContainerId + reqSignature);
        System.err.println("URL putMethodInt: " + url);
        if (printLog == 1) {
            System.err.println("URL putMethodInt: " + url);
        }
        String encoding = Base64.getEncoder().encodeToString((userName + ":" + password).getBytes());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestMethod("PUT");


        connection.setRequestProperty("Authorization", "Basic " + encoding);
        if (body != null) {

            byte[] bytes = body.getBytes("UTF8");
            connection.setRequestProperty("Content-Length", Integer.toString(bytes.length));
            connection.getOutputStream().write(bytes);
        }

        // getResponseCode does not throw for 4xx or 5xx, so an HTTP error comes back as its number
        // (for example 409). Connection failures still throw IOException.
        return connection.getResponseCode();
    }

    /**
     * Sends a POST request and parses the response as JSON.
     */
    public static JSONObject postMethodJson(String reqSignature, String currentContainerId, String body, String userName, String password) throws MalformedURLException, IOException {
        // Parses the text from postMethodString; a reply that is not a JSON object throws
        // JSONException.
        return new JSONObject(postMethodString(reqSignature, currentContainerId, body, userName, password));
    }

    /**
     * Starts a new process instance by POSTing body to processes/{processId}/instances inside the
     * container, and returns the server's raw reply unchanged.
     */
    public static String createNewProcessesInstances(String processId, String currentContainerId, String body, String userName, String password) throws MalformedURLException, IOException {

        return postMethodString(getProcessInstanceId(processId), currentContainerId, body, userName, password);
    }

    /**
     * Moves a task to the started state. For task 42 the PUT goes to
     * containers/{container}/tasks/42/states/started with no body, and the HTTP status is
     * returned.
     */
    public static int startProcessesInstances(Object taskInstanceId, String currentContainerId, String userName, String password) throws MalformedURLException, IOException {
        return putMethodInt(JbpmConstants.TASKS + taskInstanceId + JbpmConstants.START_PROCESSES_INSTANCES, currentContainerId, null, userName, password);
    }

    /**
     * Catches every exception from the PUT and returns 0, so callers must treat 0 as a failed
     * call; any other value is the HTTP status.
     */
    public static int completeProcessesInstances(Object taskInstanceId, String currentContainerId, String body, String userName, String password) {
        try {

            return putMethodInt(JbpmConstants.TASKS + taskInstanceId + JbpmConstants.COMPLETE_PROCESSES_INSTANCES, currentContainerId, body, userName, password);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
    /**
     * Builds a task-state URL with JbpmConstants.UPDATE_PROCESSES_INSTANCES as the suffix and lets
     * IOException reach the caller.
     */
    public static int updateProcessesInstances(int taskInstanceId,String currentContainerId, String body, String userName, String password) throws MalformedURLException, IOException {

            return putMethodInt(JbpmConstants.TASKS + taskInstanceId + JbpmConstants.UPDATE_PROCESSES_INSTANCES,currentContainerId, body, userName, password);

    }
    public static JSONObject getProcessInformations(String processInstanceId, String currentContainerId, String userName, String password) throws MalformedURLException, IOException {

        // The query parameter withVars=true asks the server to include the instance variables,
        // which getVarsInfo reads from process-instance-variables.
        URL url = new URL(getHost() + currentContainerId + JbpmConstants.PROCESSES_INSTANCES + processInstanceId + "?withVars=true");
        System.err.println("URL getProcessInformations: " + url);
        if (printLog == 1) {
            System.err.println("URL getProcessInformations: " + url);
        }
        String encoding = Base64.getEncoder().encodeToString((userName + ":" + password).getBytes());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestMethod("GET");


        connection.setRequestProperty("Authorization", "Basic " + encoding);

        InputStream in = new BufferedInputStream(connection.getInputStream());
        String result = IOUtils.toString(in, "UTF-8");
        return new JSONObject(result);
    }
    /**
     * Takes the first entry of active-user-tasks.task-summary. A missing key or an empty array
     * throws JSONException, so the instance needs at least one active user task.
     */
    public static int getTaskId(String processInstanceId, String currentContainerId, String userName, String password) throws MalformedURLException, IOException {
   JSONObject activeUserTasks=getProcessInformations(processInstanceId,currentContainerId,userName,password).getJSONObject("active-user-tasks");
        JSONArray status = activeUserTasks.getJSONArray("task-summary");
        return status.getJSONObject(0).getInt("task-id");
    }
    /**
     * Makes the same lookup as getTaskId but returns task-name; each call fetches the whole
     * instance again.
     */
    public static String getTaskName(String processInstanceId, String currentContainerId, String userName, String password) throws MalformedURLException, IOException {
        JSONObject activeUserTasks=getProcessInformations(processInstanceId,currentContainerId,userName,password).getJSONObject("active-user-tasks");
        JSONArray status = activeUserTasks.getJSONArray("task-summary");
        return status.getJSONObject(0).getString("task-name");
    }
    /**
     * Returns the active-user-tasks object turned back into a JSON string.
     */
    public static String getTaskInfo(String processInstanceId, String currentContainerId, String userName, String password) throws MalformedURLException, IOException {
        JSONObject activeUserTasks=getProcessInformations(processInstanceId,currentContainerId,userName,password).getJSONObject("active-user-tasks");
        return activeUserTasks.toString();
    }
    /**
     * Returns the process-instance-variables object as a JSON string; it throws JSONException if
     * the key is absent.
     */
    public static String getVarsInfo(String processInstanceId, String currentContainerId, String userName, String password) throws MalformedURLException, IOException {
        JSONObject activeUserVars=getProcessInformations(processInstanceId,currentContainerId,userName,password).getJSONObject("process-instance-variables");
        return activeUserVars.toString();
    }
    /*
     * Returns the work items of a process instance
     */
    public static JSONObject getCurrentProcessStep(String processInstanceId, String currentContainerId, String userName, String password) throws MalformedURLException, IOException {
        // Passes a full URL ending in /workitems to getMethod. The returned object has the
        // work-item-instance array that getLargestWorkItemId reads.
        return getMethod(getHost() + currentContainerId + JbpmConstants.PROCESSES_INSTANCES + processInstanceId + JbpmConstants.GET_CURRENT_STEP, userName, password);
    }


    /**
     * Returns a path segment rather than a lookup result: processId 'p1' gives
     * 'processes/p1/instances', which createNewProcessesInstances uses as the POST suffix.
     */
    private static String getProcessInstanceId(String processId) {
        return "processes/" + processId +"/instances";
    }


    /**
     * Scans work-item-instance for the highest work-item-id; ids 5, 12 and 7 give 12. An empty
     * array returns Integer.MIN_VALUE, and a missing key throws JSONException.
     */
    public static int getLargestWorkItemId(JSONObject jsonObject) {
        JSONArray workItemArray = jsonObject.getJSONArray("work-item-instance");
        int largestWorkItemId = Integer.MIN_VALUE;
        for (int i = 0; i < workItemArray.length(); i++) {
            JSONObject workItem = workItemArray.getJSONObject(i);
            int workItemId = workItem.getInt("work-item-id");
            if (workItemId > largestWorkItemId) {
                largestWorkItemId = workItemId;
            }
        }
        return largestWorkItemId;
    }

    /**
     * Keeps one comment text per task id. If the count finds an existing row it updates the text
     * and leaves the author column as it was; otherwise it inserts a row with bpmUser as the
     * author.
     */
    public static void insertTaskComment(BigDecimal taskId, String bpmUser, String text) {

        PreparedStatement stat = null;
        String checkCurrentComment = "select count(1) from TASK_COMMENT where TASKDATA_COMMENTS_ID = " + taskId;
        String updateComment = "update TASK_COMMENT set TEXT = ? where TASKDATA_COMMENTS_ID = ?";
        String insertSQL = "insert into TASK_COMMENT (ADDEDBY_ID, TASKDATA_COMMENTS_ID, TEXT) values(?, ?, ?)";
        try {
            int checkComment = DBUtil.getQueryResultAsInt(checkCurrentComment);
            if (checkComment > 0) {
                stat = ADFUtils.getDefaultDBTransaction().createPreparedStatement(updateComment, 1);
                stat.setString(1, text);
                stat.setBigDecimal(2, taskId);
                stat.executeUpdate();
            } else {
                stat = ADFUtils.getDefaultDBTransaction().createPreparedStatement(insertSQL, 1);
                stat.setString(1, bpmUser);
                stat.setBigDecimal(2, taskId);
                stat.setString(3, text);
                stat.executeUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including one in the count, is rethrown as JboException so the ADF
            // layer reports it. The statement is closed in finally either way.
            throw new JboException(e);
        } finally {
            DBUtil.close(stat);
        }
    }

    /**
     * Returns the HTTP status of the completion PUT. It returns 0 when the body cannot be built,
     * when the PUT fails, or when any step throws. A non-null body is sent as given; only a null
     * body makes it build one from the configured process variables.
     */
    public static int completeProcess(String processId, Integer taskInstanceId, String currentContainerId, String userName, String password, String body) {
        String taskName = "";
        int taskResult = 0;

        try {
            // taskInstanceId must not be null: toString on null throws NullPointerException, which
            // the catch below turns into a result of 0.
            taskName = getBPMTaskName(taskInstanceId.toString());
            System.err.println("completeProcess taskName : " + taskName);
            if (printLog == 1) {
                System.err.println("completeProcess taskName : " + taskName);
            }
            String json = "";
            if (body != null) {
                json = body;
            } else {
                // prepareJsonMapAsString returns null after showing a required-field message, so
                // the task is not completed and 0 is returned.
                json = prepareJsonMapAsString(processId, taskName);
                System.err.println("json complete dy : " + json);
                if (json == null) {
                    System.err.println("json null after prepare ");
                    if (printLog == 1) {
                        System.err.println("json null after prepare ");
                    }
                    return 0;
                }
            }
           // completeProcessesInstances never throws and reports failure as 0, so the catch below
           // does not see HTTP errors.
           taskResult =completeProcessesInstances(taskInstanceId, currentContainerId, json, userName, password);
            System.err.println("completeProcess taskResult : " + taskResult);
            if (printLog == 1) {
                System.err.println("completeProcess taskResult : " + taskResult);
            }
           return taskResult;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskResult;
    }

    /**
     * Builds the completion body as a JSON object mapping variable names to string values, taken
     * from the BPM_PROCESS_VARIABLES rows of processId. A row's value is computed only when its
     * required flag is 0, or when the flag is 1 and the variable belongs to the current task.
     * Other rows get null and are left out. It returns null, after an error message, as soon as a
     * needed value or enough attachments are missing for the current task. It also returns null on
     * any exception.
     */
    public static String prepareJsonMapAsString(String processId, String taskName) {

        String json = "";
        String varName = "";
        String varPk = "";
        String varType = "";
        String varValue = "";
        String varFinalValue = "";
        String varAttributeName = "";
        String varViewObjectName = "";
        String varTaskName = "";
        String varKey = "";
        String sql = "";
        // A null taskName selects every variable of the process. With a task name, rows whose
        // REQUEST_VAR_FL is 1 are left out.
        if (taskName == null) {
            sql = "SELECT PROCESS_VARIABLES_PK, VAR_NAME, VAR_TYPE_FK, VAR_VALUE, VAR_SCREEN_VO_ITERATOR, VAR_SCREEN_ATTRIBUTE, TASK_NAME, VAR_KEY, VAR_REQUIRED_FL FROM BPM_PROCESS_VARIABLES WHERE PROCESSES_FK = ?";
        } else {
            sql = "SELECT PROCESS_VARIABLES_PK, VAR_NAME, VAR_TYPE_FK, VAR_VALUE, VAR_SCREEN_VO_ITERATOR, VAR_SCREEN_ATTRIBUTE, TASK_NAME, VAR_KEY, VAR_REQUIRED_FL FROM BPM_PROCESS_VARIABLES WHERE PROCESSES_FK = ? AND (REQUEST_VAR_FL IS NULL OR REQUEST_VAR_FL != 1)";
        }

        PreparedStatement stat = null;
        ResultSet rs = null;
        // LinkedHashMap keeps the query's row order in the JSON output.
        Map<String, String> map = new LinkedHashMap<>();
        // Collects the session attributes that were read, so they can be cleared only after the
        // whole loop has passed its checks.
        List<String> sessionAttributes = new ArrayList<>();
        DBTransactionImpl dbt = (DBTransactionImpl) ADFUtils.getDefaultDBTransaction();
        System.err.println("prepareJsonMapAsString processId : " + processId);
        System.err.println("prepareJsonMapAsString taskName : " + taskName);
        System.err.println("prepareJsonMapAsString sql : " + sql);
        if (printLog == 1) {
            System.err.println("prepareJsonMapAsString processId : " + processId);
            System.err.println("prepareJsonMapAsString taskName : " + taskName);
            System.err.println("prepareJsonMapAsString sql : " + sql);
        }

        try {
            stat = dbt.createPreparedStatement(sql, 1);
            stat.setString(1, processId);
            rs = stat.executeQuery();

            while (rs.next()){
                varPk = rs.getString("PROCESS_VARIABLES_PK");
                varName = rs.getString("VAR_NAME");
                varType = rs.getString("VAR_TYPE_FK");
                varValue = rs.getString("VAR_VALUE");
                varViewObjectName = rs.getString("VAR_SCREEN_VO_ITERATOR");
                varAttributeName = rs.getString("VAR_SCREEN_ATTRIBUTE");
                varTaskName = rs.getString("TASK_NAME");
                varKey = rs.getString("VAR_KEY");
                // getInt returns 0 for SQL NULL, so a missing flag counts as not required.
                int varReqFl = rs.getInt("VAR_REQUIRED_FL");

                // Because of &&, checkReqVarInCurrentTask runs only for flag 1. A flag of 2 or
                // more matches neither branch and yields null.
                if ((varReqFl == 1 && (checkReqVarInCurrentTask(taskName, varTaskName, varPk)))||varReqFl == 0) {
                    varFinalValue = calculateVariableValue(varType, varValue, varViewObjectName, varAttributeName, varReqFl);
                    // A null VAR_TYPE_FK throws NullPointerException here or inside
                    // calculateVariableValue, and the catch turns it into a null result.
                    if (varType.equals(JbpmConstants.SESSION_VARIABLE_TYPE))
                        sessionAttributes.add(varAttributeName);
                } else {
                    varFinalValue = null;
                }

                // For the attachment variable, VAR_VALUE holds the minimum row count for the
                // VAR_SCREEN_VO_ITERATOR view object. For example, VAR_VALUE '2' with one row
                // shows the required-attribute message and returns null.
                if (varName.equalsIgnoreCase(JbpmConstants.BPM_ATTACHMENT_VARIABLE)) {
                // With a null taskName, checkReqVarInCurrentTask decides whether the count
                // applies, using BPM_PROCESS_VAR_TASKS. With a task name, the row's TASK_NAME must
                // match it, ignoring case.
                if(taskName==null){

                    if(checkReqVarInCurrentTask(taskName,varTaskName,varPk)){
                        int rowCount =
                           PLUtil.nvl(ADFUtils.findIterator(varViewObjectName).getViewObject().getRowCount(), 0);
                       if (rowCount < Integer.parseInt(varValue)) {
                           JSFUtils.showErrorMessageAsIs(GenLib.getMessage(JbpmConstants.REQUIRED_ATTRIBUTE_KEY) +
                                                         GenLib.getMessage(varKey));
                           return null;
                       }
                   }
                }
                    else if(taskName.equalsIgnoreCase(varTaskName)) {
                   int rowCount =
                       PLUtil.nvl(ADFUtils.findIterator(varViewObjectName).getViewObject().getRowCount(), 0);
                   if (rowCount < Integer.parseInt(varValue)) {
                       JSFUtils.showErrorMessageAsIs(GenLib.getMessage(JbpmConstants.REQUIRED_ATTRIBUTE_KEY) +
                                                     GenLib.getMessage(varKey));
                       return null;
                   }
               }
             }
                // Applies to every row whose final value is null, whatever its flag. A variable
                // without its own TASK_NAME fails only when checkReqVarInCurrentTask ties it to
                // the current task. One with a TASK_NAME fails only when that name equals the
                // current task. The message joins the REQUIRED_ATTRIBUTE_KEY text with the row's
                // VAR_KEY text.
                if(varTaskName ==null){
                    if(checkReqVarInCurrentTask(taskName,varTaskName,varPk)){
                        if (varFinalValue == null) {
                            JSFUtils.showErrorMessageAsIs(GenLib.getMessage(JbpmConstants.REQUIRED_ATTRIBUTE_KEY) +
                                                          GenLib.getMessage(varKey));
                            return null;
                        }
                    }
                }
                else if(varFinalValue == null && taskName!=null) {
                    if (taskName.equalsIgnoreCase(varTaskName)) {
                        JSFUtils.showErrorMessageAsIs(GenLib.getMessage(JbpmConstants.REQUIRED_ATTRIBUTE_KEY) +
                                                      GenLib.getMessage(varKey));
                        return null;
                    }
                }

             // Null values are dropped rather than written as JSON null.
             if (varFinalValue != null){
                 map.put(varName, varFinalValue);
             }
            }

            // session values are cleared only once every required variable is there
            for (String attribute : sessionAttributes)
                JSFUtils.storeOnSession(attribute, null);
            // Jackson writes every value as a string. For example, rows amount '10' then approved
            // 'true' give {"amount":"10","approved":"true"}.
            ObjectMapper mapper = new ObjectMapper();
            json = mapper.writeValueAsString(map);

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as a failed iterator lookup, yields null, which completeProcess
            // treats as nothing to send.
            json = null;
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
        }

        System.err.println("json : " + json + "");
        if (printLog == 1) {
            System.err.println("json : " + json + "");
        }
        return json;
    }

    /**
     * Resolves one variable by its type. Static returns VAR_VALUE itself, session reads the named
     * session attribute, and screen reads the attribute from the current row of the named
     * iterator. An unknown type or a null value gives null. Other values go through toString, so
     * the number 5 becomes '5'.
     */
    public static String calculateVariableValue(String varType, String varValue, String varIteratorName,
                                                String varAttributeName, int varReqFl) {
        Object returnValue = null;
        if (varType.equals(JbpmConstants.STATIC_VARIABLE_TYPE))
            returnValue = varValue;
        else if (varType.equals(JbpmConstants.SESSION_VARIABLE_TYPE)){
            returnValue = JSFUtils.getFromSession(varAttributeName);
            System.err.println("session var : " + varAttributeName + " : " + returnValue + "");
        }
        else if (varType.equals(JbpmConstants.SCREEN_VARIABLE_TYPE))
            returnValue =
                ADFUtils.findIterator(varIteratorName).getCurrentRow().getAttribute(varAttributeName);

        if (returnValue == null)
            return null;
        return returnValue.toString();
    }

    /**
     * Reads the task's name from the TASK table. queryForString returns null when no row matches
     * or the query fails.
     */
    public static String getBPMTaskName(String taskInstanceId) {

        String sql = "select name from task where id = ?";
        return queryForString(sql, taskInstanceId);
    }

    /**
     * Returns the process's REQUEST_ACTOR_FK, or null when no row matches or the query fails.
     */
    public static String getDefaultRequestUser(String processId) {

        String sql = "select REQUEST_ACTOR_FK from BPM_PROCESSES where PROCESSES_PK = ?";
        return queryForString(sql, processId);
    }

    /**
     * Returns the PASSWORD column for the actor, or null when no row matches or the query fails.
     */
    public static String getUserPassword(String userId) {

        String sql = "select PASSWORD from BPM_ACTORS where ACTORS_PK = ?";
        return queryForString(sql, userId);
    }

    public static String getBPMUserByTaskId(Integer lastTaskId) {

        String sql = "select ACTUALOWNER_ID from TASK where ID = '" + lastTaskId + "'";
        return DBUtil.getQueryResultAsString(sql);
    }

    /**
     * Returns the container id used to build every REST URL for this process, or null when not
     * found.
     */
    public static String getProcessContainerId(String processId) {

        String sql = "select CONTAINER_ID from BPM_PROCESSES where PROCESSES_PK = ?";
        return queryForString(sql, processId);
    }

    /**
     * Looks up the container for processId and moves the task to started. It returns null in every
     * case: a null task number, a successful PUT, or an exception. The HTTP status is not passed
     * on.
     */
    public static String startTask(Integer taskNumber, String userName, String password, String processId) {

        try {
            if (taskNumber == null) {
                return null;
            }
           startProcessesInstances(taskNumber.intValue(), getProcessContainerId(processId), userName, password);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores a Boolean on the session under each VAR_SCREEN_ATTRIBUTE of variables whose required
     * flag is not 1. The value is true when the row's TASK_NAME matches taskName (ignoring case)
     * or BPM_PROCESS_VAR_TASKS links it to taskName, and false otherwise. Rows without a screen
     * attribute are skipped, and failures are only printed.
     */
    public static void enableRequiredTaskFields(String processId, String taskName) {

        String varPk = "";
        String attributeName = "";
        String varTaskName = "";
        String sql =
            "SELECT PROCESS_VARIABLES_PK, VAR_NAME, VAR_SCREEN_ATTRIBUTE, TASK_NAME, VAR_KEY FROM BPM_PROCESS_VARIABLES WHERE (VAR_REQUIRED_FL is null or VAR_REQUIRED_FL != 1) and PROCESSES_FK = ?";
        PreparedStatement stat = null;
        ResultSet rs = null;
        DBTransactionImpl dbt = (DBTransactionImpl) ADFUtils.getDefaultDBTransaction();
        try {

            stat = dbt.createPreparedStatement(sql, 1);
            stat.setString(1, processId);
            rs = stat.executeQuery();
            while (rs.next()) {
                varPk = rs.getString("PROCESS_VARIABLES_PK");
                varTaskName = rs.getString("TASK_NAME");
                attributeName = rs.getString("VAR_SCREEN_ATTRIBUTE");
                if (varTaskName != null && varTaskName.equalsIgnoreCase(taskName)) {
                    if (attributeName != null){
                        JSFUtils.storeOnSession(attributeName, true);
                    }
                } else if (checkReqVarInCurrentTask(taskName, varTaskName, varPk)) {
                    if (attributeName != null){
                        JSFUtils.storeOnSession(attributeName, true);
                    }
                } else if (attributeName != null) {
                    JSFUtils.storeOnSession(attributeName, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
        }
    }

    /**
     * Returns PROCESSES_FK of the HCM_SUB_DECISIONS row with the given key; getProcessIdByTaskId
     * runs the same query.
     */
    public static String getProcessId(String subDecisionsFk) {
        String sql = "SELECT PROCESSES_FK FROM HCM_SUB_DECISIONS WHERE SUB_DECISIONS_PK = ?";
        return queryForString(sql, subDecisionsFk);
    }
    public static String getProcessIdByTaskId(String subDecisionsFk) {
        String sql = "SELECT PROCESSES_FK FROM HCM_SUB_DECISIONS WHERE SUB_DECISIONS_PK = ?";
        return queryForString(sql, subDecisionsFk);
    }
    /**
     * Maps a work item id to the id of its TASK row through DBUtil.
     */
    public static int getTaskIdByWorkID(int workItemId) {
        String sql = "SELECT id FROM task WHERE workitemid = " + workItemId + "";
        return DBUtil.getQueryResultAsInt(sql);
    }

    /**
     * Returns true at once when the row's TASK_NAME matches the current task, ignoring case.
     * Otherwise it counts BPM_PROCESS_VAR_TASKS rows linking variable varPk to taskName, so one
     * variable can be tied to several tasks. queryForInt gives 0 on error, which reads as false.
     */
    private static Boolean checkReqVarInCurrentTask(String taskName, String varTaskName, String varPk) {
        if(taskName!=null){
        if(taskName.equalsIgnoreCase(varTaskName))
            return true;
        }
        String sql =
            "select count(1) from BPM_PROCESS_VAR_TASKS where PROCESS_VARIABLES_FK = ? and TASK_NAME = ?";
        int result = queryForInt(sql, varPk, taskName);
        if (result == 0)
            return false;
        else
            return true;
    }

    /**
     * Binds each parameter as a string, in order, and returns the first column of the first row.
     * It returns null when no row matches or after printing a SQLException; other exceptions
     * propagate.
     */
    private static String queryForString(String sql, String... params) {
        PreparedStatement stat = null;
        ResultSet rs = null;
        try {
            stat = ADFUtils.getDefaultDBTransaction().createPreparedStatement(sql, 1);
            for (int i = 0; i < params.length; i++) {
                stat.setString(i + 1, params[i]);
            }
            rs = stat.executeQuery();
            if (rs.next()) {
                return rs.getString(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
        }
        return null;
    }

    /**
     * Works like queryForString but returns an int. It returns 0 for no row, for a NULL value and
     * after a SQLException, so callers see all three as a count of zero.
     */
    private static int queryForInt(String sql, String... params) {
        PreparedStatement stat = null;
        ResultSet rs = null;
        try {
            stat = ADFUtils.getDefaultDBTransaction().createPreparedStatement(sql, 1);
            for (int i = 0; i < params.length; i++) {
                stat.setString(i + 1, params[i]);
            }
            rs = stat.executeQuery();
            if (rs.next()) {
                return rs.getInt(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
        }
        return 0;
    }

    /**
     * Base of every container URL. 'containers/' is appended with no separator, so
     * GenLib.getJBpmHost() must end with its own slash.
     */
    public static String getHost() {
        return GenLib.getJBpmHost() + "containers/";

    }
}
