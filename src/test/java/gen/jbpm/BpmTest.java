/*
 * Exercises the business process commands of BaseMenuBean, which go through JBPMUtils to a KIE
 * server started in-process from a step file and writing to the same database. Each test builds a
 * Faces context on the leave request page, defines the view objects the bean looks up through
 * bindings, and drives the bean as the page would. Attributes reach the bean on a UICommand or in
 * the session. Results are read back from the jBPM tables TASK, TASK_COMMENT and TASKVARIABLEIMPL,
 * and from TEST_LEAVE_REQUESTS.TASK_ID.
 */
package gen.jbpm;

import static gen.test.Components.define;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sd.util.adf.ADFUtils;

import gen.common.BaseMenuBean;
import gen.test.Db;
import gen.test.Faces;

import java.math.BigDecimal;
import java.util.List;

import javax.faces.component.UICommand;
import javax.faces.component.UIComponent;
import javax.faces.event.ActionEvent;

import oracle.adf.view.rich.component.rich.input.RichInputDate;
import oracle.adf.view.rich.component.rich.input.RichInputText;
import oracle.adf.view.rich.component.rich.input.RichSelectBooleanCheckbox;
import oracle.adf.view.rich.event.DialogEvent;
import oracle.jbo.Row;
import oracle.jbo.server.EntityDefImpl;
import oracle.jbo.server.EntityImpl;
import oracle.jbo.server.ViewObjectImpl;

import org.apache.myfaces.trinidad.event.SelectionEvent;
import org.apache.myfaces.trinidad.model.CollectionModel;
import org.apache.myfaces.trinidad.model.RowKeySetImpl;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.KieServer;

/** The business process jobs of the page bean, through JBPMUtils, against the KIE server stand-in. */
class BpmTest {
    private static KieServer kie;
    private Faces faces;
    private ViewObjectImpl requests;
    private BaseMenuBean bean;

    @BeforeAll
    static void start() throws Exception {
        Db.script("/db/bpm.sql");
        // Port 0 lets the server pick a free port; database settings come from system properties,
        // with local defaults.
        kie = new KieServer(BpmTest.class.getResource("/db/bpm-steps.properties").getPath(), 0,
                            System.getProperty("db.url", "jdbc:mariadb://127.0.0.1:3307/erp_sso"), System.getProperty("db.user", "erp"),
                            System.getProperty("db.password", "erp"));
        kie.start();
        // Needs the real port, which is known only after start.
        Db.exec("UPDATE SSO_SYSTEM_SETTINGS SET BPM_HOST = 'http://127.0.0.1:" + kie.getPort() + "/kie-server/services/rest/server/'");
    }

    @AfterAll
    static void stop() throws Exception {
        kie.stop();
        Db.script("/db/bpm-clean.sql");
    }

    @BeforeEach
    void login() throws Exception {
        faces = new Faces("/leaverequests.jspx");
        faces.login("admin", "Admin@123", "2", "1", "10", 2);
        // Requests is the only view here with an entity definition; the TASK_ID values the bean
        // sets on its rows are read back from the table.
        requests = define("Requests", new EntityDefImpl("TEST_LEAVE_REQUESTS", EntityImpl.class), "SELECT * FROM TEST_LEAVE_REQUESTS ORDER BY REQUEST_PK");
        // Matches no rows until inboxDynamicFormCompletionAndHistory switches the clause to
        // LANGUAGES_PK = 1.
        define("Attachments", null, "SELECT LANGUAGES_PK FROM SSO_LANGUAGES").setWhereClause("LANGUAGES_PK = 0");
        bean = new BaseMenuBean();
    }

    @AfterEach
    void release() {
        faces.release();
    }

    /**
     * Name-value pairs become command attributes; a null value leaves the attribute unset, as with
     * commentAttribute in the completion event.
     */
    private ActionEvent action(Object... attributes) {
        UICommand command = new UICommand();
        for (int i = 0; i < attributes.length; i += 2)
            if (attributes[i + 1] != null)
                command.getAttributes().put((String)attributes[i], attributes[i + 1]);
        return new ActionEvent(command);
    }

    /** The selection of the table over bindings.X whose row has the task name, as the table makes it. */
    private SelectionEvent select(String table, String taskName) {
        CollectionModel model = faces.context.getApplication().evaluateExpressionGet(faces.context, "#{bindings." + table + ".collectionModel}",
                                                                                    CollectionModel.class);
        RowKeySetImpl added = new RowKeySetImpl();
        // Scans every row and adds the key of each row whose TaskName matches, so duplicate names
        // select several rows; the removed set stays empty.
        for (int i = 0; i < model.getRowCount(); i++) {
            model.setRowIndex(i);
            if (taskName.equals(((Row)model.getRowData()).getAttribute("TaskName")))
                added.add(model.getRowKey());
        }
        return new SelectionEvent(new UICommand(), new RowKeySetImpl(), added);
    }

    private static String task(String name, Object instance) throws Exception {
        // String.valueOf turns a missing task into the text null, which then fails the comparison.
        return String.valueOf(Db.value("SELECT ID FROM TASK WHERE NAME = ? AND PROCESSINSTANCEID = ?", name, instance));
    }

    /** Sends the request of the given row as the page's button does; answers the new process instance. */
    private Object send(int row, String registration, String commentAttribute) throws Exception {
        requests.setCurrentRow(requests.getAllRowsInRange()[row]);
        faces.session.setAttribute("hasRegisterationStep", registration);
        bean.createNewProcess(action("IteratorName", "RequestsIterator", "attributeName", "TaskId", "commentAttribute", commentAttribute));
        // Assumes that the newest process instance has the highest id.
        return Db.value("SELECT MAX(PROCESSINSTANCEID) FROM TASK");
    }

    @Test
    void requestWithAndWithoutRegistrationStep() throws Exception {
        // Becomes the requestNote task variable and is removed from the session once the request
        // is sent.
        faces.session.setAttribute("noteKey", "urgent");
        // Without the flag, the row of the first request ends on the Register task; with "1", the
        // second request goes to Approve.
        Object first = send(0, null, "Notes");
        String register = task("Register", first);
        assertEquals(register, Db.value("SELECT TASK_ID FROM TEST_LEAVE_REQUESTS WHERE REQUEST_PK = 1").toString());
        // The Notes attribute of the row is stored as the requester's comment on the Request task.
        assertEquals("family", Db.value("SELECT TEXT FROM TASK_COMMENT WHERE ADDEDBY_ID = 'requester' AND TASKDATA_COMMENTS_ID = ?", task("Request", first)));
        // In id order, the variables start with leave type, days and note.
        assertTrue(Db.value("SELECT GROUP_CONCAT(VALUE ORDER BY ID SEPARATOR '|') FROM TASKVARIABLEIMPL WHERE TASKID = ? " +
                                                 "AND NAME IN ('leaveType', 'days', 'requestNote')", task("Request", first)).toString().startsWith("annual|3|urgent"));
        assertNull(faces.session.getAttribute("noteKey"));
        assertEquals("The request was sent. Task number: " + register, faces.context.getMessageList().get(0).getSummary());
        assertEquals("registrar", JBPMUtils.getBPMUserByTaskId(Integer.valueOf(register)));

        Object second = send(1, "1", null);
        assertEquals(task("Approve", second), Db.value("SELECT TASK_ID FROM TEST_LEAVE_REQUESTS WHERE REQUEST_PK = 2").toString());
        // The instance's task name and variables as user man1 in container hr-requests/; the JSON
        // holds days as the string 5.
        assertEquals("Approve", JBPMUtils.getTaskName(second.toString(), "hr-requests/", "manager", "man1"));
        assertTrue(JBPMUtils.getVarsInfo(second.toString(), "hr-requests/", "manager", "man1").contains("\"days\":\"5\""));
    }

    @Test
    void inboxDynamicFormCompletionAndHistory() throws Exception {
        Object first = send(0, null, "Notes");
        Object instance = send(1, "1", "Notes");
        // An inbox view over the open tasks of both instances, aliasing TASK columns to the names
        // the bean reads; TASKFLOW_ID is the task name plus TF.
        define("BPMProcessTaskRVO1", null, "SELECT ID AS REQUEST_PK, 'hr.leave' AS PROCESSID, ID AS TASK_ID, PROCESSINSTANCEID, " +
               "ACTUALOWNER_ID AS ENTITY_ID, CONCAT(NAME, 'TF') AS TASKFLOW_ID, NAME AS TASK_NAME FROM TASK WHERE STATUS <> 'Completed' " +
               "AND PROCESSINSTANCEID IN (" + first + ", " + instance + ") ORDER BY ID");
        // Selecting a row copies its user, task id and task flow path into the session, the path
        // being /WEB-INF/<id>.xml#<id>.
        bean.inboxSelectionLSNR(select("BPMProcessTaskRVO1", "Register"));
        assertEquals("registrar", faces.session.getAttribute("BPMUserName"));
        assertEquals(task("Register", first), faces.session.getAttribute("TaskId").toString());
        assertEquals("/WEB-INF/RegisterTF.xml#RegisterTF", faces.session.getAttribute("taskFlowId"));
        bean.inboxSelectionLSNR(select("BPMProcessTaskRVO1", "Approve"));
        String approve = task("Approve", instance);
        assertEquals(approve, faces.session.getAttribute("TaskId").toString());
        assertEquals("hr.leave", faces.session.getAttribute("processId"));
        assertEquals("manager", faces.session.getAttribute("BPMUserName"));
        assertEquals("/WEB-INF/ApproveTF.xml#ApproveTF", faces.session.getAttribute("taskFlowId"));
        assertEquals("ApproveTF", bean.getDynamicTaskFlowId().getLocalTaskFlowId());
        // The selection resets noteKey to FALSE.
        assertEquals(Boolean.FALSE, faces.session.getAttribute("noteKey"));
        List<UIComponent> form = bean.getPanelForm1().getChildren();
        // Three inputs are built for Approve, in this order and with these labels.
        assertEquals(3, form.size());
        assertEquals("Approved", ((RichSelectBooleanCheckbox)form.get(0)).getLabel());
        assertEquals("Approval date", ((RichInputDate)form.get(1)).getLabel());
        assertEquals("Manager note", ((RichInputText)form.get(2)).getLabel());

        ActionEvent complete = action("taskInstanceId", new BigDecimal(approve), "processId", "hr.leave", "requestVO", "Requests", "commentAttribute", null);
        // Session values feed the form inputs; managerNote is still missing, so completion stops
        // with a message and the task stays InProgress.
        faces.session.setAttribute("approved", true);
        faces.session.setAttribute("approvalDate", "2026-12-20");
        bean.completeProcess(complete);
        List<javax.faces.application.FacesMessage> messages = faces.context.getMessageList();
        assertEquals("Please enter: Manager note", messages.get(messages.size() - 1).getSummary());
        assertEquals("InProgress", Db.value("SELECT STATUS FROM TASK WHERE ID = ?", approve));

        faces.session.setAttribute("managerNote", "enjoy");
        // Gives the Attachments iterator one row before completing.
        ADFUtils.findIterator("AttachmentsIterator").getViewObject().setWhereClause("LANGUAGES_PK = 1");
        ADFUtils.findIterator("AttachmentsIterator").executeQuery();
        // Adds a screen variable mapped to the Region attribute of RequestsIterator; while it
        // exists, prepareJsonMapAsString returns null. The row is deleted before the real
        // completion.
        Db.exec("INSERT INTO BPM_PROCESS_VARIABLES (PROCESS_VARIABLES_PK, PROCESSES_FK, VAR_NAME, VAR_TYPE_FK, VAR_SCREEN_VO_ITERATOR, " +
                "VAR_SCREEN_ATTRIBUTE, TASK_NAME, VAR_REQUIRED_FL) VALUES (8, 'hr.leave', 'region', 'screen', 'RequestsIterator', 'Region', 'Approve', 0)");
        assertNull(JBPMUtils.prepareJsonMapAsString("hr.leave", "Approve"));
        Db.exec("DELETE FROM BPM_PROCESS_VARIABLES WHERE PROCESS_VARIABLES_PK = 8");
        // The bean's task comment is stored on the Approve task, and a finished completion clears
        // taskFlowId.
        bean.setTaskComment("approved by manager");
        bean.completeProcess(complete);
        assertEquals("Completed", Db.value("SELECT STATUS FROM TASK WHERE ID = ?", approve));
        assertEquals("approved by manager", Db.value("SELECT TEXT FROM TASK_COMMENT WHERE TASKDATA_COMMENTS_ID = ?", approve));
        assertNull(faces.session.getAttribute("taskFlowId"));

        // A history view over all tasks; viewRequestHistory leaves 3 rows, so it narrows the view
        // to the instance it stores under Processinstanceid.
        ViewObjectImpl history = define("BPMProcessTaskRVO2", null, "SELECT ID AS TASK_ID, 'hr.leave' AS PROCESSID, NAME AS TASK_NAME, " +
                                        "PROCESSINSTANCEID FROM TASK ORDER BY TASK_ID");
        bean.viewRequestHistory(action());
        assertEquals(3, history.getRowCount());
        assertEquals(instance.toString(), faces.session.getAttribute("Processinstanceid").toString());
        // The history popup is opened by a queued script.
        assertTrue(faces.scripts.get(faces.scripts.size() - 1).contains("page1:RequestHistoryPopup"));
        // The history form shows the completed task's values as read-only.
        bean.inboxHistorySelectionLSNR(select("BPMProcessTaskRVO2", "Approve"));
        List<UIComponent> shown = bean.getPanelForm2().getChildren();
        assertEquals("true", ((RichSelectBooleanCheckbox)shown.get(0)).getValue());
        assertEquals("enjoy", ((RichInputText)shown.get(2)).getValue());
        assertTrue(((RichInputText)shown.get(2)).isDisabled());
        bean.setEmptyTaskFlow();
        assertEquals("/WEB-INF/NoDataTF.xml#NoDataTF", bean.getTaskFlowId());
    }

    @Test
    void sendDialogStartsTheSessionsProcess() throws Exception {
        // The iterator, attribute and process id come from the session here instead of from
        // command attributes.
        requests.setCurrentRow(requests.getAllRowsInRange()[2]);
        faces.session.setAttribute("IteratorName", "RequestsIterator");
        faces.session.setAttribute("attributeName", "TaskId");
        faces.session.setAttribute("processId", "hr.leave");
        // Outcome no starts nothing, leaving TASK_ID null; only ok starts the process.
        bean.sendBPMDialogListener(new DialogEvent(new UICommand(), DialogEvent.Outcome.no));
        assertNull(Db.value("SELECT TASK_ID FROM TEST_LEAVE_REQUESTS WHERE REQUEST_PK = 3"));
        bean.sendBPMDialogListener(new DialogEvent(new UICommand(), DialogEvent.Outcome.ok));
        Object instance = Db.value("SELECT MAX(PROCESSINSTANCEID) FROM TASK");
        // With no registration flag in this session the row lands on Register, and IteratorName is
        // cleared afterwards.
        assertEquals(task("Register", instance), Db.value("SELECT TASK_ID FROM TEST_LEAVE_REQUESTS WHERE REQUEST_PK = 3").toString());
        assertNull(faces.session.getAttribute("IteratorName"));
    }
}
