/*
 * Holds the path pieces appended to container URLs, the type names that calculateVariableValue
 * matches, the message key shown for missing required values and the attachment variable's name.
 */
package gen.jbpm;

public interface JbpmConstants {
    String COMPLETED_STATUS = "Completed";
    String ALL_PROCESSES_INSTANCES = "processes/instances?page=0&pageSize=-1";
    String TASKS = "tasks/";
    String START_PROCESSES_INSTANCES = "/states/started";
    String COMPLETE_PROCESSES_INSTANCES = "/states/completed";
    String UPDATE_PROCESSES_INSTANCES = "/states/completed";
    String PROCESSES_INSTANCES = "processes/instances/";
    String GET_CURRENT_STEP = "/workitems";
    String STATIC_VARIABLE_TYPE = "static";
    String SCREEN_VARIABLE_TYPE = "screen";
    String SESSION_VARIABLE_TYPE = "session";
    String REQUIRED_ATTRIBUTE_KEY = "error.insertAttribute";
    String BPM_ATTACHMENT_VARIABLE = "gv_attachments";
}
