/* Stand-in for Oracle ADF (not served): see README, "Stand-ins". */
package oracle.adf.controller;

import java.io.Serializable;

/** A task flow named by its document and its id: "/WEB-INF/X.xml#X". */
public class TaskFlowId implements Serializable {
    private final String documentName;
    private final String localTaskFlowId;

    public TaskFlowId(String documentName, String localTaskFlowId) {
        this.documentName = documentName;
        this.localTaskFlowId = localTaskFlowId;
    }

    public static TaskFlowId parse(String documentAndId) {
        int hash = documentAndId.indexOf('#');
        if (hash < 0)
            throw new IllegalArgumentException("Not a task flow id: " + documentAndId);
        return new TaskFlowId(documentAndId.substring(0, hash), documentAndId.substring(hash + 1));
    }

    public String getDocumentName() {
        return documentName;
    }

    public String getLocalTaskFlowId() {
        return localTaskFlowId;
    }

    public String toString() {
        return documentName + "#" + localTaskFlowId;
    }
}
