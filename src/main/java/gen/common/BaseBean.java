/*
 * A shared base for ADF page beans, covering four areas: bulk row-attribute edits through named
 * iterators, translation syncing and commit/rollback that keeps the current row, file upload and
 * download, and jBPM request handling. Most action methods take their iterator, attribute, report
 * or process names from attributes on the triggering component, or from session keys that other
 * methods store. In the inbox flow, inboxSelectionLSNR stores Processinstanceid, BPMUserName,
 * TaskId, processId and taskFlowId on the session. completeProcess, viewRequestHistory and getTFId
 * read those keys later. The two panel-form fields receive input components built at run time from
 * the process-variable table: editable ones for the selected inbox task and read-only ones for a
 * history entry.
 */
package gen.common;

import com.sd.hijri.common.HijriUtil;
import com.sd.util.adf.ADFUtils;
import com.sd.util.adf.JSFUtils;
import com.sd.util.common.SDBaseBean;
import com.sd.util.common.Util;
import com.sd.util.db.DBUtil;

import gen.jbpm.JBPMUtils;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;

import oracle.adf.controller.TaskFlowId;
import oracle.adf.view.rich.component.rich.input.RichInputComboboxListOfValues;
import oracle.adf.view.rich.component.rich.input.RichInputDate;
import oracle.adf.view.rich.component.rich.input.RichInputListOfValues;
import oracle.adf.view.rich.component.rich.input.RichInputText;
import oracle.adf.view.rich.component.rich.input.RichSelectBooleanCheckbox;
import oracle.adf.view.rich.component.rich.input.RichSelectOneChoice;
import oracle.adf.view.rich.component.rich.input.RichSelectOneRadio;
import oracle.adf.view.rich.component.rich.layout.RichPanelFormLayout;
import oracle.adf.view.rich.component.rich.nav.RichCommandImageLink;
import oracle.adf.view.rich.component.rich.output.RichOutputText;
import oracle.adf.view.rich.context.AdfFacesContext;
import oracle.adf.view.rich.event.DialogEvent;
import oracle.adf.view.rich.event.PopupCanceledEvent;
import oracle.jbo.Row;
import oracle.jbo.ViewObject;
import oracle.jbo.server.DBTransactionImpl;

import org.apache.myfaces.trinidad.context.RequestContext;
import org.apache.myfaces.trinidad.event.SelectionEvent;
import org.apache.myfaces.trinidad.model.UploadedFile;
import org.json.JSONObject;

/**
 * Holds the dynamic task-flow id, a pending task comment and the two form layouts that are rebuilt
 * on each inbox or history selection.
 */
public class BaseBean extends SDBaseBean {
	private RichOutputText dummyField;
	/**
	 * getTFId assigns this field itself and returns the same value. The bean therefore starts with
	 * the session's taskFlowId, or with the empty task flow when the session has none.
	 */
	private String taskFlowId = getTFId();
	/**
	 * Set from the page before a task is completed. completeProcess posts it as a task comment and
	 * then resets it to null, so it is sent with one completion only.
	 */
	private String taskComment = null;
    /**
     * panelForm1 receives the editable inputs for the selected inbox task. panelForm2 receives the
     * read-only inputs for a history entry.
     */
    private RichPanelFormLayout panelForm1 = new RichPanelFormLayout();
    private RichPanelFormLayout panelForm2 = new RichPanelFormLayout();

	public BaseBean() {
		super();
	}

	/**
	 * A range size of -1 makes the range cover every row of the iterator. getAllRowsInRange then
	 * returns all rows, not only the displayed page. With 25 rows and a page size of 10, all 25
	 * rows get the value.
	 */
	public void changeSelection(String iteratorName, String attributeName, int value) {
		ADFUtils.findIterator(iteratorName).setRangeSize(-1);
		Row[] rows = ADFUtils.findIterator(iteratorName).getAllRowsInRange();
		for (int i = 0; i < rows.length; i++)
			rows[i].setAttribute(attributeName, value);
	}

	/**
	 * Any new value other than the text "true", including null, clears the flag. For example,
	 * unticking a header checkbox sets the attribute to 0 on every row.
	 */
	public void selectAll(ValueChangeEvent vce, String iteratorName, String attributeName) {
		if (vce.getNewValue() != null && vce.getNewValue().toString().equals("true"))
			changeSelection(iteratorName, attributeName, 1);
		else
			changeSelection(iteratorName, attributeName, 0);
	}

	/**
	 * processUpdates first pushes the submitted value into the master row's model, so the binding
	 * holds it before the copy. A master with no primary key yet is left alone. Otherwise the new
	 * value is copied only to translation rows whose LanguagesFk equals the session language
	 * number, so other languages keep their text.
	 */
	public void masterTranslationChanged(ValueChangeEvent vce, String masterIteratorName, String masterPkAttributeName,
	                                     String translationIteratorName, String translationAttributeName) {
		vce.getComponent().processUpdates(FacesContext.getCurrentInstance());
		if (ADFUtils.getAttribute(masterIteratorName, masterPkAttributeName) == null)
			return;

		Row[] rows = ADFUtils.findIterator(translationIteratorName).getAllRowsInRange();
		for (int i = 0; i < rows.length; i++) {
			BigDecimal languagesFk = (BigDecimal)rows[i].getAttribute("LanguagesFk");
			if (languagesFk != null && languagesFk.intValue() == GenLib.getLanguageNo())
				rows[i].setAttribute(translationAttributeName, vce.getNewValue());
		}
	}

	/**
	 * Reverse direction of masterTranslationChanged: an edit to the current translation row is
	 * copied to the master attribute only when that row's language is the current language.
	 */
	public void detailTranslationChanged(ValueChangeEvent vce, String masterIteratorName, String masterAttributeName,
	                                     String translationIteratorName) {
		vce.getComponent().processUpdates(FacesContext.getCurrentInstance());

		BigDecimal languagesFk = (BigDecimal)ADFUtils.getAttribute(translationIteratorName, "LanguagesFk");
		if (languagesFk != null && languagesFk.intValue() == GenLib.getLanguageNo())
			ADFUtils.setAttribute(masterIteratorName, masterAttributeName, vce.getNewValue());
	}

	/**
	 * The current row key is captured before the commit because executeQuery repositions the
	 * iterator. Restoring the key afterwards keeps the same master row selected after the requery.
	 */
	public void commitTranslation(DialogEvent de, String masterIteratorName) {
		String key = ADFUtils.findIterator(masterIteratorName).getCurrentRowWithKeyValue();
		ADFUtils.commit();
		ADFUtils.findIterator(masterIteratorName).executeQuery();
		ADFUtils.findIterator(masterIteratorName).setCurrentRowWithKey(key);
	}

	/**
	 * Unlike commitTranslation, the current row is not restored after the requery.
	 */
	public void commitTranslationWithNoPreserveRow(DialogEvent de, String masterIteratorName) {
		ADFUtils.commit();
		ADFUtils.findIterator(masterIteratorName).executeQuery();
	}

	/**
	 * The requery runs on the view object directly. The iterator is then positioned by passing the
	 * pkAttribute argument as the key value.
	 */
	public void commitTranslationWithRowKey(DialogEvent de, String masterIteratorName, String pkAttribute) {
		ADFUtils.commit();
		ViewObject vo = ADFUtils.findIterator(masterIteratorName).getViewObject();
		vo.executeQuery();
		ADFUtils.findIterator(masterIteratorName).setCurrentRowWithKeyValue(pkAttribute);
	}

	/**
	 * Discards all pending transaction changes. The iterator is then requeried and moved back to
	 * the row that was current before the rollback.
	 */
	public void cancelTranslation(PopupCanceledEvent de, String iteratorName) {
		String key = ADFUtils.findIterator(iteratorName).getCurrentRowWithKeyValue();
		ADFUtils.rollback();
		ADFUtils.findIterator(iteratorName).executeQuery();
		ADFUtils.findIterator(iteratorName).setCurrentRowWithKey(key);
	}

	/**
	 * The iterator name comes from the "iteratorName" attribute on the clicked component. The view
	 * object's SQL text is shown to the user as a success message.
	 */
	public void printQuery(ActionEvent ae) {
		String iteratorName = (String)ae.getComponent().getAttributes().get("iteratorName");
		String sql = ADFUtils.findIterator(iteratorName).getViewObject().getQuery();
		JSFUtils.showSuccessMessageAsIs(sql);
	}

	/**
	 * The report format defaults to PDF and is replaced by TypeFk when the current parameter row
	 * has one. The report name comes from the component's "reportName" attribute.
	 */
	public void runReport(ActionEvent ae) {
		int repType = GenConstants.PDF_REPORT_NUM;
		BigDecimal typeFk = (BigDecimal)ADFUtils.getAttribute("ReportParametersRVO1Iterator", "TypeFk");
		if (typeFk != null)
			repType = typeFk.intValue();
		String reportName = (String)ae.getComponent().getAttributes().get("reportName");
		GenLib.runReport(reportName, repType);
	}

	/**
	 * The stored value is the upload suffix plus the saved file name, a relative path.
	 * downloadFile later prefixes it with the system full path. If anything throws, the exception
	 * is passed to GenLib.handleException and the attribute is not changed.
	 */
	public void uploadFile(ValueChangeEvent valueChangeEvent, String iteratorName, String attributeName) {
		try {
			UploadedFile file = (UploadedFile)valueChangeEvent.getNewValue();
			String folder = GenLib.getSystemUploadPath();
			String fileName = upload(file, folder);
			String filePath = GenLib.getUploadPathSuffix() + fileName;
			ADFUtils.setAttribute(iteratorName, attributeName, filePath);
		} catch (Exception e) {
			GenLib.handleException(e);
		}
	}

	/**
	 * The file is located by joining the system full path with the stored attribute value. When
	 * the attribute is null, nothing is written to the output stream.
	 */
	public void downloadFile(FacesContext facesContext, OutputStream outputStream, String iteratorName,
	                         String attributeName) {
		try {
			Object fileAttribute = ADFUtils.getAttribute(iteratorName, attributeName);
			if (fileAttribute != null) {
				String path = GenLib.getSystemFullPath() + fileAttribute;
				downloadFilePath(facesContext, outputStream, path);
			}
		} catch (Exception e) {
			GenLib.handleException(e);
		}
	}

	/**
	 * Streams the file at the given full path. A null path writes nothing, and any failure goes to
	 * GenLib.handleException.
	 */
	public void downloadFileWithWaterMarks(FacesContext facesContext, OutputStream outputStream, String path) {
		try {
			if (path != null)
				downloadFilePath(facesContext, outputStream, path);
		} catch (Exception e) {
			GenLib.handleException(e);
		}
	}

	/**
	 * Acts only on the "ok" outcome, using three session keys stored before the dialog opens.
	 * deleteParam names the delete operation, viewParam names the view object whose current row
	 * key is saved as deleteRowKey, and refreshParam holds space-separated component ids.
	 */
	public void deleteDialogListener(DialogEvent dialogEvent) {
		if (dialogEvent.getOutcome().toString().equals("ok")) {
			String deleteParam = (String)JSFUtils.getFromSession("deleteParam");
			String viewParam = (String)JSFUtils.getFromSession("viewParam");
			String refreshParam = (String)JSFUtils.getFromSession("refreshParam");

			if (deleteParam != null) {
				if (viewParam != null)
					JSFUtils.storeOnSession("deleteRowKey", ADFUtils.getViewObjectFromAppModule(viewParam + "").getCurrentRow().getKey());
				// The delete runs before the commit. A failed commit rolls the deletion back,
				// shows the noDeletePopup and returns before any component is refreshed.
				ADFUtils.executeOperator(deleteParam);
				JSFUtils.storeOnSession("isDeleted", GenConstants.YES);
				try {
					ADFUtils.commit();
				} catch (Exception e) {
					ADFUtils.rollback();
					ADFUtils.showPopup("page1:noDeletePopup");
					return;
				}
				// Each space-separated id becomes a partial target. For example, "form1 table1"
				// refreshes two components.
				if (refreshParam != null && !refreshParam.trim().equals("")) {
					String[] tokens = refreshParam.split(" ");
					for (int i = 0; i < tokens.length; i++)
						AdfFacesContext.getCurrentInstance().addPartialTarget(ADFUtils.findComponentInRoot(tokens[i]));
				}
			}
		}
	}

	/**
	 * Prefixes the popup id with the "page1:" naming container. For example, "bpmPopup" becomes
	 * "page1:bpmPopup".
	 */
	public void showPopup(String popupId) {
		ADFUtils.showPopup("page1:" + popupId);
	}

	/**
	 * Sets the named attribute to 1 on the current row. The iterator and attribute names come from
	 * the component's attributes.
	 */
	public void tick(ActionEvent ae) {
		String iteratorName = (String)ae.getComponent().getAttributes().get("iteratorName");
		String attributeName = (String)ae.getComponent().getAttributes().get("attributeName");
		ADFUtils.setAttribute(iteratorName, attributeName, 1);
	}

	/**
	 * Counterpart of tick: the same component attributes select the row attribute, which is set to
	 * 0.
	 */
	public void untick(ActionEvent ae) {
		String iteratorName = (String)ae.getComponent().getAttributes().get("iteratorName");
		String attributeName = (String)ae.getComponent().getAttributes().get("attributeName");
		ADFUtils.setAttribute(iteratorName, attributeName, 0);
	}
    
    public void setDummyField(RichOutputText dummyField) {
        this.dummyField = dummyField;
    }

    public RichOutputText getDummyField() {
        return dummyField;
    }

    /**
     * Walks the component tree depth first. A known input or link type gets the flag directly and
     * its children are not visited. Any other component is treated as a container and searched
     * recursively. A component whose id contains "display" in any case is skipped together with
     * its whole subtree. For example, an input text "displayName" keeps its state while "it1"
     * changes.
     */
    public void changeChildrenDisabledProperty(UIComponent masterComponent, boolean disabled) {

        if (masterComponent == null)
            return;

        List<UIComponent> childComponents = masterComponent.getChildren();
        if (childComponents == null || childComponents.size() == 0)
            return;

        // loop for all child components
        for (int i = 0;i < childComponents.size();i++) {
            UIComponent component = childComponents.get(i);
            String componentId = component.getId();
            if (componentId.toLowerCase().contains("display")) // in case of display only component
                continue;

            if (component instanceof RichSelectOneChoice)
                ((RichSelectOneChoice)component).setDisabled(disabled);
            else if (component instanceof RichSelectOneRadio)
                ((RichSelectOneRadio)component).setDisabled(disabled);
            else if (component instanceof RichInputListOfValues)
                ((RichInputListOfValues)component).setDisabled(disabled);
            else if (component instanceof RichInputComboboxListOfValues)
                ((RichInputComboboxListOfValues)component).setDisabled(disabled);
            else if (component instanceof RichInputDate)
                ((RichInputDate)component).setDisabled(disabled);
            else if (component instanceof RichCommandImageLink)
                ((RichCommandImageLink)component).setDisabled(disabled);
            else if (component instanceof RichSelectBooleanCheckbox)
                ((RichSelectBooleanCheckbox)component).setDisabled(disabled);
            else if (component instanceof RichInputText)
                ((RichInputText)component).setDisabled(disabled);
            else
                changeChildrenDisabledProperty(component, disabled);
        }
    }

    /**
     * Re-enables every matched input under the component, still skipping ids containing "display".
     */
    public void enableChildren(UIComponent masterComponent) {
        changeChildrenDisabledProperty(masterComponent, false);
    }

    /**
     * Disables every matched input under the component, with the same "display" exception.
     */
    public void disableChildren(UIComponent masterComponent) {
        changeChildrenDisabledProperty(masterComponent, true);
    }
    
    /**
     * The new value is a Hijri date held as a BigDecimal. HijriUtil.getSQLDate converts it into
     * the Gregorian attribute, and the Gregorian field is added as a partial target so it shows
     * the result without a full page refresh.
     */
    public void convertHijriToGregorian(ValueChangeEvent vce, String iteratorName, String attributeName, String gregorianComponentId) {
        vce.getComponent().processUpdates(FacesContext.getCurrentInstance());

        if (vce != null) {
            BigDecimal n = (BigDecimal)vce.getNewValue();
            if (n != null) {
                ADFUtils.setAttribute(iteratorName, attributeName, HijriUtil.getSQLDate(n));
                AdfFacesContext.getCurrentInstance().addPartialTarget(ADFUtils.findComponentInRoot(gregorianComponentId));
            }
        }
    }

    /**
     * Reverse of convertHijriToGregorian: the chosen Gregorian date is converted with
     * HijriUtil.getHijriDate and the Hijri field is refreshed.
     */
    public void convertGregorianToHijri(ValueChangeEvent vce, String iteratorName, String attributeName, String hijriComponentId) {
        vce.getComponent().processUpdates(FacesContext.getCurrentInstance());

        if (vce != null) {
            Date date = (Date)vce.getNewValue();
            if (date != null) {
                ADFUtils.setAttribute(iteratorName, attributeName, HijriUtil.getHijriDate(date));
                AdfFacesContext.getCurrentInstance().addPartialTarget(ADFUtils.findComponentInRoot(hijriComponentId));
            }
        }
    }

    /**
     * Calendar carries the day count across month and year boundaries, and a negative count moves
     * backwards. For example, 30 January plus 3 gives 2 February. A null date returns null.
     */
    public Date addDays(Date date, int days) {
        if (date != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.DATE, days);
            return cal.getTime();
        }
        return null;
    }

    /**
     * Completes the current inbox task as the user stored in BPMUserName by inboxSelectionLSNR. If
     * the completion result is not request_success, the method returns before any comment is
     * posted or anything is committed. Otherwise it posts comments and commits the ADF
     * transaction. It then clears the session taskFlowId, so getTFId falls back to the empty task
     * flow on the page refresh.
     */
    public void completeProcess(ActionEvent ae) {

        JBPMUtils jbpmUtils = new JBPMUtils();
        String body = (String)ae.getComponent().getAttributes().get("body");
        BigDecimal taskInstanceId = (BigDecimal)ae.getComponent().getAttributes().get("taskInstanceId");
        String processId = (String)ae.getComponent().getAttributes().get("processId");
        String userName = (String)JSFUtils.getFromSession("BPMUserName");
        String password = jbpmUtils.getUserPassword(userName);
        String currentContainerId = jbpmUtils.getProcessContainerId(processId);
        String requestVO = (String)ae.getComponent().getAttributes().get("requestVO");
        Row currentRow = ADFUtils.getViewObjectFromAppModule(requestVO).getCurrentRow();
        String commentAttribute = (String)ae.getComponent().getAttributes().get("commentAttribute");

        // When the component gives no processId, the session value from inbox selection is used
        // next, and then a lookup by the row's SubDecisionsFk. The container id is recomputed for
        // the resolved id.
        if (processId == null) {
            processId = (String)JSFUtils.getFromSession("processId");
            if (processId == null) {
                processId = jbpmUtils.getProcessId(currentRow.getAttribute("SubDecisionsFk").toString());
            }
            currentContainerId = jbpmUtils.getProcessContainerId(processId);
        }
        try {
            jbpmUtils.startProcessesInstances(taskInstanceId.intValue(), currentContainerId, userName, password);
            int completeResult =
                jbpmUtils.completeProcess(processId, taskInstanceId.intValue(), currentContainerId, userName, password,
                                          body);
            if (completeResult != GenConstants.request_success)
                return;

            // The pending comment is posted before the row's comment attribute, so with both
            // present the task gets two comments in that order.
            if (taskComment != null) {
                jbpmUtils.insertTaskComment(taskInstanceId, userName, taskComment);
                taskComment = null;
            }
            if (commentAttribute != null) {
                if (currentRow.getAttribute(commentAttribute) != null)
                    jbpmUtils.insertTaskComment(taskInstanceId, userName,
                                                (String)currentRow.getAttribute(commentAttribute));
            }

            ADFUtils.commit();
            JSFUtils.storeOnSession("refreshBPMIterator", "true");
            JSFUtils.storeOnSession("taskFlowId", null);
            JSFUtils.refreshPage();
        } catch (Exception e) {
            GenLib.handleException(e);
        }
    }

    /**
     * Creates a process instance as the process's default request user, which opens the first
     * task. The largest work item id in the current step identifies that task. The optional
     * comment is attached to it, and the task is started and completed with the same JSON that
     * created the instance. The step is read again to find the next task. Its id is written into
     * attributeName, committed, and appended to the success message.
     */
    public void createNewProcess(ActionEvent ae) {
        //get create new process Required Objects
        String processNum = null;
        Integer lastTaskId = null;
        Integer lastWorkId = null;
        JSONObject stepJson = null;
        String iteratorName = (String)ae.getComponent().getAttributes().get("IteratorName");
        String attributeName = (String)ae.getComponent().getAttributes().get("attributeName");
        String commentAttribute = (String)ae.getComponent().getAttributes().get("commentAttribute");
        Row currentRow = ADFUtils.findIterator(iteratorName).getCurrentRow();
        String processId = (String)ae.getComponent().getAttributes().get("processId");
        String hasRegisterationStep = null;

        if (processId == null) {
            // Used only when the component sets no processId. It resolves the process from the
            // current row's SubDecisionsFk, which must therefore be non-null.
            processId = JBPMUtils.getProcessId(currentRow.getAttribute("SubDecisionsFk").toString());
        }

        String userName = JBPMUtils.getDefaultRequestUser(processId);
        String password = JBPMUtils.getUserPassword(userName);
        String currentContainerId = JBPMUtils.getProcessContainerId(processId);
        // Built once with no explicit values and reused both as the instance-creation payload and
        // as the completion body.
        String json = JBPMUtils.prepareJsonMapAsString(processId, null);
        
        System.err.println("json create dy : " + json);

        //create new processes Instance
        try {
            processNum =
                    JBPMUtils.createNewProcessesInstances(processId, currentContainerId, json, userName, password);

            stepJson = JBPMUtils.getCurrentProcessStep(processNum, currentContainerId, userName, password);
            lastWorkId = JBPMUtils.getLargestWorkItemId(stepJson);
            lastTaskId = JBPMUtils.getTaskIdByWorkID(lastWorkId);
            String comment = commentAttribute == null ? null : (String)ADFUtils.getAttribute(iteratorName, commentAttribute);
            if (comment != null)
                JBPMUtils.insertTaskComment(new BigDecimal(lastTaskId), userName, comment);

            JBPMUtils.startProcessesInstances(lastTaskId, currentContainerId, userName, password);
            int completeResult = JBPMUtils.completeProcess(processId, lastTaskId, currentContainerId, userName, password, json);
            System.err.println("complete result : " + completeResult);

            stepJson = JBPMUtils.getCurrentProcessStep(processNum, currentContainerId, userName, password);
            lastWorkId = JBPMUtils.getLargestWorkItemId(stepJson);
            lastTaskId = JBPMUtils.getTaskIdByWorkID(lastWorkId);
            // check for a registration step after the request
            hasRegisterationStep = (String)JSFUtils.getFromSession("hasRegisterationStep");
            // A session value of "1" marks a process whose next step is a registration step. That
            // step is also completed here, and the task after it becomes the id that is stored.
            if (hasRegisterationStep != null && hasRegisterationStep.equals("1"))
                lastTaskId =
                        completeRequestStepWithRegisterStep(processId, processNum, lastTaskId, currentContainerId, json);

            ADFUtils.setAttribute(iteratorName, attributeName, lastTaskId);
            ADFUtils.commitWithoutMessage();
            JSFUtils.showSuccessMessageAsIs(GenLib.getMessage("message.BPMReqSuccess") + lastTaskId);

        } catch (Exception e) {
            GenLib.handleException(e);
        }

    }

    /**
     * Asks JBPMUtils to enable the fields the named task requires for that process.
     */
    public static void viewRequest(String processId, String taskName) {

        JBPMUtils.enableRequiredTaskFields(processId, taskName);
    }

    /**
     * Filters BPMProcessTaskRVO2 by the instance id stored at inbox selection, requeries it and
     * opens the history popup. The where clause stays on the view object until another call
     * replaces it.
     */
    public void viewRequestHistory(ActionEvent actionEvent) {
        BigDecimal processInstanceId = (BigDecimal)JSFUtils.getFromSession("Processinstanceid");
        ViewObject vo = ADFUtils.getViewObjectFromAppModule("BPMProcessTaskRVO2");
        vo.setWhereClause("PROCESSINSTANCEID = " + processInstanceId);
        vo.executeQuery();
        ADFUtils.showPopup("page1:RequestHistoryPopup");
    }

    /**
     * The selected row is made current through the table's collection-model binding before any
     * attribute is read, so the reads below see the new selection. Processinstanceid is stored on
     * every selection. Reselecting the same request stops there and leaves the task flow and form
     * as they were.
     */
    public void inboxSelectionLSNR(SelectionEvent selectionEvent) {

        Util.invokeMethod("#{bindings.BPMProcessTaskRVO1.collectionModel.makeCurrent}", null,
                          new Class[] { SelectionEvent.class }, new Object[] { selectionEvent });
        Object currentPk = JSFUtils.getFromSession("BPMRequestsPk");
        Object requestsPk = ADFUtils.getAttribute("BPMProcessTaskRVO1Iterator", "RequestPk");
        Object processId = ADFUtils.getAttribute("BPMProcessTaskRVO1Iterator", "Processid");
        Object taskId = ADFUtils.getAttribute("BPMProcessTaskRVO1Iterator", "TaskId");

        JSFUtils.storeOnSession("Processinstanceid",
                                ADFUtils.getAttribute("BPMProcessTaskRVO1Iterator", "Processinstanceid"));
                                
        if (currentPk != null && currentPk.equals(requestsPk)) {
            return;
        }

        // These keys are the task context for later calls: completeProcess reads BPMUserName and
        // processId, and viewRequestHistory reads Processinstanceid.
        JSFUtils.storeOnSession("BPMRequestsPk", requestsPk + "");
        JSFUtils.storeOnSession("BPMUserName", ADFUtils.getAttribute("BPMProcessTaskRVO1Iterator", "EntityId"));
        JSFUtils.storeOnSession("TaskId", taskId);
        JSFUtils.storeOnSession("processId", processId + "");
        
        //Get the task flow Id from the view object and use it for the dynamic task flow
        String taskFlowId = (String)ADFUtils.getAttribute("BPMProcessTaskRVO1Iterator", "TaskflowId");
        // Builds a task-flow reference from the row's TaskflowId. For example, "approve-flow"
        // becomes "/WEB-INF/approve-flow.xml#approve-flow". It is kept in the field for the
        // dynamic region and on the session so that a new bean instance picks it up through
        // getTFId.
        setTaskFlowId("/WEB-INF/" + taskFlowId + ".xml#" + taskFlowId);
        JSFUtils.storeOnSession("taskFlowId", "/WEB-INF/" + taskFlowId + ".xml#" + taskFlowId);
        
        //enable required task fields
        String taskName = (String)ADFUtils.getAttribute("BPMProcessTaskRVO1Iterator", "TaskName");
        viewRequest((String)ADFUtils.getAttribute("BPMProcessTaskRVO1Iterator", "Processid"), taskName); 
        
        //create the dynamic form at run time
        createDynamicForm(panelForm1,processId,taskName,taskId,true);

    }

    /**
     * A history entry gets a read-only form: varRequired is false, so values are loaded from the
     * stored task variables. panelForm2 is then refreshed as a partial target.
     */
    public void inboxHistorySelectionLSNR(SelectionEvent selectionEvent) {
        Util.invokeMethod("#{bindings.BPMProcessTaskRVO2.collectionModel.makeCurrent}", null,
                          new Class[] { SelectionEvent.class }, new Object[] { selectionEvent });
        Object processId = ADFUtils.getAttribute("BPMProcessTaskRVO2Iterator", "Processid");
        Object taskId = ADFUtils.getAttribute("BPMProcessTaskRVO2Iterator", "TaskId");
        String taskName = (String)ADFUtils.getAttribute("BPMProcessTaskRVO2Iterator", "TaskName");
        createDynamicForm(panelForm2,processId,taskName,taskId,false);
        RequestContext.getCurrentInstance().addPartialTarget(panelForm2);
    }

    /**
     * Points the dynamic region at the empty task flow.
     */
    public void setEmptyTaskFlow() {
        setTaskFlowId(GenConstants.EMPTY_TASKFLOW_ID);
    }

    /**
     * Parses the stored document#id string into the TaskFlowId the dynamic region binds to.
     */
    public TaskFlowId getDynamicTaskFlowId() {
        return TaskFlowId.parse(taskFlowId);
    }

    /**
     * Runs as the user assigned to the given task rather than the default request user. It starts
     * and completes that task, then finds the next task from the largest work item id. When an
     * exception occurs, the stack trace is printed and the id held at that point is returned,
     * which is the input id when the failure comes before the final lookup.
     */
    public int completeRequestStepWithRegisterStep(String processId, String processNum, Integer lastTaskId,
                                                   String currentContainerId, String json) {
        JSONObject stepJson = null;
        Integer lastWorkId = null;
        String userName = JBPMUtils.getBPMUserByTaskId(lastTaskId);
        String password = JBPMUtils.getUserPassword(userName);

        try {
            int startResult = JBPMUtils.startProcessesInstances(lastTaskId, currentContainerId, userName, password);
            System.err.println("start result : " + startResult);
            int completeResult = JBPMUtils.completeProcess(processId, lastTaskId, currentContainerId, userName, password, json);
            System.err.println("complete result : " + completeResult);
            stepJson = JBPMUtils.getCurrentProcessStep(processNum, currentContainerId, userName, password);
            lastWorkId = JBPMUtils.getLargestWorkItemId(stepJson);
            lastTaskId = JBPMUtils.getTaskIdByWorkID(lastWorkId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastTaskId;
    }

    /**
     * Follows the same steps as the action-event version, but reads its inputs from the
     * IteratorName, attributeName, commentAttribute and processId session keys. The finally block
     * clears these keys whether the call succeeds or fails, so each call needs them stored again.
     * There is no registration-step handling. It returns the first task's completion result, or 0
     * when an exception occurs before that completion.
     */
    public int createNewProcess() {
        //get create new process Required Objects
        JBPMUtils jbpmUtils = new JBPMUtils();
        String processNum = null;
        Integer lastTaskId = null;
        Integer lastWorkId = null;
        JSONObject stepJson = null;
        String iteratorName = (String)JSFUtils.getFromSession("IteratorName");
        String attributeName = (String)JSFUtils.getFromSession("attributeName");
        String commentAttribute = (String)JSFUtils.getFromSession("commentAttribute");
        Row currentRow = ADFUtils.findIterator(iteratorName).getCurrentRow();
        String processId = (String)JSFUtils.getFromSession("processId");
        int completeResult = 0;
        if (processId == null) {
            processId = jbpmUtils.getProcessId(currentRow.getAttribute("SubDecisionsFk").toString());
            System.err.println("createNewProcess subDecisionFk : " +
                               currentRow.getAttribute("SubDecisionsFk").toString());
        }

        String userName = jbpmUtils.getDefaultRequestUser(processId);
        String password = jbpmUtils.getUserPassword(userName);
        String currentContainerId = jbpmUtils.getProcessContainerId(processId);
        String json = jbpmUtils.prepareJsonMapAsString(processId, null);
        
        //create new processes Instance
        try {
            processNum =
                    jbpmUtils.createNewProcessesInstances(processId, currentContainerId, json, userName, password);

            stepJson = jbpmUtils.getCurrentProcessStep(processNum, currentContainerId, userName, password);
            lastWorkId = jbpmUtils.getLargestWorkItemId(stepJson);
            lastTaskId = jbpmUtils.getTaskIdByWorkID(lastWorkId);
            if (commentAttribute != null) {
                String comment = (String)ADFUtils.getAttribute(iteratorName, commentAttribute);
                if (comment != null)
                    jbpmUtils.insertTaskComment(new BigDecimal(lastTaskId), userName, comment);
            }

            jbpmUtils.startProcessesInstances(lastTaskId, currentContainerId, userName, password);
            completeResult =
                    jbpmUtils.completeProcess(processId, lastTaskId, currentContainerId, userName, password, json);
            System.err.println("complete result : " + completeResult);
            stepJson = jbpmUtils.getCurrentProcessStep(processNum, currentContainerId, userName, password);
            lastWorkId = jbpmUtils.getLargestWorkItemId(stepJson);
            lastTaskId = jbpmUtils.getTaskIdByWorkID(lastWorkId);

            ADFUtils.setAttribute(iteratorName, attributeName, lastTaskId);
            ADFUtils.commitWithoutMessage();
            JSFUtils.showSuccessMessageAsIs(GenLib.getMessage("message.BPMReqSuccess") + lastTaskId);
        } catch (Exception e) {
            GenLib.handleException(e);
        } finally {
            JSFUtils.storeOnSession("IteratorName", null);
            JSFUtils.storeOnSession("attributeName", null);
            JSFUtils.storeOnSession("commentAttribute", null);
            JSFUtils.storeOnSession("processId", null);
        }
        return completeResult;
    }

    /**
     * Returning null keeps JSF on the current view while the bpmPopup opens.
     */
    public String sendAction() {
        showPopup("bpmPopup");
        return null;

    }
    
    /**
     * Children are cleared first, so each selection replaces the form rather than adding to it.
     * The query returns variables of the process that have var_required_fl = 1. A variable is
     * included when its own task_name matches, or when the task appears in BPM_PROCESS_VAR_TASKS
     * for that variable. varRequired does not filter rows; it only decides whether each input is
     * editable. The statement and result set are closed in finally, while the connection stays
     * with the ADF transaction. If an SQLException occurs, the inputs built before it remain in
     * the form.
     */
    public void createDynamicForm(RichPanelFormLayout pf, Object processId, String taskName, Object taskId,
                                  Boolean varRequired) {
        pf.getChildren().clear();
        PreparedStatement reqStat = null;
        ResultSet reqRS = null;
        DBTransactionImpl dbt = (DBTransactionImpl)ADFUtils.getDefaultDBTransaction();
        String requiredDynamicVariablesSQL =
            "select var_name, var_data_type_fk,  var_value,  var_key, var_required_fl  from Bpm_Process_Variables  where processes_fk = ?" +
            " and var_required_fl = 1" + "  and  (task_name = ?" +
            "  or ?" +
            "  in (select task_name from BPM_PROCESS_VAR_TASKS" +
            "   where PROCESS_VARIABLES_FK = PROCESS_VARIABLES_PK)   )";

        try {
            System.err.println("requiredDynamicVariablesSQL : " + requiredDynamicVariablesSQL);
            reqStat = dbt.createPreparedStatement(requiredDynamicVariablesSQL, 1);
            // The process id is bound as text, so a null id is bound as the string "null" and
            // matches no process rows.
            reqStat.setString(1, String.valueOf(processId));
            reqStat.setString(2, taskName);
            reqStat.setString(3, taskName);
            // get the result
            reqRS = reqStat.executeQuery();
            while (reqRS.next()) {
                String varName = reqRS.getString("var_name");
                String varTypeFk = reqRS.getString("var_data_type_fk");
                String varValue = reqRS.getString("var_value");
                String varKey = reqRS.getString("var_key"); // message key of the component label
                System.err.println("varName : " + varName);
                System.err.println("varTypeFk : " + varTypeFk);
                System.err.println("varValue : " + varValue);
                System.err.println("varKey : " + varKey);
                createAdfInputComponent(pf, varName, varTypeFk, varValue, varKey, varRequired, taskId);
            }

        } catch (SQLException e) {
            GenLib.handleException(e);
        } finally {
            DBUtil.close(reqRS);
            DBUtil.close(reqStat);
        }
    }

    /**
     * The data type is matched case-insensitively: "String" and "Number" give an input text,
     * "Date" gives a date input and "boolean" gives a checkbox. Any other type adds nothing to the
     * form. An editable input shows the required marker, is bound by EL to a session variable of
     * the same name, and auto-submits, so each change reaches the session right away. A read-only
     * input is disabled and shows the value stored for the task.
     */
    private void createAdfInputComponent(RichPanelFormLayout pf, String varName, String varTypeFk, String varValue,
                                         String varLabel, Boolean varRequired, Object taskId) {
        UIComponent inputComponent = null;

        if ("String".equalsIgnoreCase(varTypeFk) || "Number".equalsIgnoreCase(varTypeFk)) {
            RichInputText inputText = new RichInputText();
            inputText.setLabel(GenLib.getMessage(varLabel));
            System.err.println("GenLib.getMessage(varLabel) : " + GenLib.getMessage(varLabel) + "");
            inputText.setShowRequired(varRequired);
            inputText.setDisabled(!varRequired);
            if (!varRequired) {
                System.err.println("Req : false");
                inputText.setValue(getTaskVariableValue(taskId, varName));
            } else {
                System.err.println("Req : true");
                // Seeding the session key with null means the field does not show a value left by
                // an earlier task that used the same variable name.
                JSFUtils.storeOnSession(varName, null);
                inputText.setValueExpression("value",
                                             createValueExpression("#{sessionScope." + varName + "}", String.class));
                inputText.setAutoSubmit(true);
            }
            inputComponent = inputText;
        } else if ("Date".equalsIgnoreCase(varTypeFk)) {
            RichInputDate inputDate = new RichInputDate();
            inputDate.setLabel(GenLib.getMessage(varLabel));
            inputDate.setShowRequired(varRequired);
            inputDate.setDisabled(!varRequired);
            if (!varRequired) {
                System.err.println("Req : false");
                inputDate.setValue(getTaskVariableValue(taskId, varName));
            } else {
                System.err.println("Req : true");
                // Date inputs start at the current date, and checkboxes below start at false.
                JSFUtils.storeOnSession(varName, GenLib.getCurrentDate());
                inputDate.setValueExpression("value",
                                             createValueExpression("#{sessionScope." + varName + "}", Object.class));
                inputDate.setAutoSubmit(true);
            }
            inputComponent = inputDate;
        }
        else if ("boolean".equalsIgnoreCase(varTypeFk)) {
            RichSelectBooleanCheckbox checkbox = new RichSelectBooleanCheckbox();
            checkbox.setLabel(GenLib.getMessage(varLabel));
            checkbox.setShowRequired(varRequired);
            checkbox.setDisabled(!varRequired);
            if (!varRequired) {
                System.err.println("Req : false");
                checkbox.setValue(getTaskVariableValue(taskId, varName));
            } else {
                System.err.println("Req : true");
                JSFUtils.storeOnSession(varName, false);
                checkbox.setValueExpression("value",
                                            createValueExpression("#{sessionScope." + varName + "}", Object.class));
                checkbox.setAutoSubmit(true);
            }
            inputComponent = checkbox;
        }

        if (inputComponent != null) {
            System.err.println("inputComponent Not Null");
            pf.getChildren().add(inputComponent);
        } else {
            System.err.println("inputComponent IS Null");
        }
    }

    /**
     * Creates the expression with the current FacesContext's expression factory. The expression is
     * evaluated on each render and update, not when it is created.
     */
    private ValueExpression createValueExpression(String expression, Class<?> valueType) {
        FacesContext context = FacesContext.getCurrentInstance();
        return context.getApplication().getExpressionFactory().createValueExpression(context.getELContext(),
                                                                                     expression, valueType);
    }

    /**
     * Returns null without querying when taskId is null. Otherwise it returns the first matching
     * value, or null when no row matches or the query throws an SQLException.
     */
    private Object getTaskVariableValue(Object taskId, String varName) {
        String sql = "select value from TASKVARIABLEIMPL " + " where taskid = ? and name = ?";
        System.err.println("getTaskVariableValue : sql " + sql);
        if (taskId == null)
            return null;

        PreparedStatement stat = null;
        ResultSet rs = null;
        DBTransactionImpl dbt = (DBTransactionImpl)ADFUtils.getDefaultDBTransaction();
        try {
            stat = dbt.createPreparedStatement(sql, 1);
            stat.setObject(1, taskId);
            stat.setString(2, varName);
            rs = stat.executeQuery();
            if (rs.next())
                return rs.getObject(1);
        } catch (SQLException e) {
            GenLib.handleException(e);
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
        }
        return null;
    }
    
    /**
     * Changes which task flow getDynamicTaskFlowId resolves. It does not update the session copy.
     */
    public void setTaskFlowId(String taskFlowId) {
        this.taskFlowId = taskFlowId;
    }

    public String getTaskFlowId() {
        return taskFlowId;
    }

    /**
     * Also writes the field, so calling this getter resets taskFlowId to the session value or to
     * the empty task flow.
     */
    public String getTFId() {
        String tFId = (String)JSFUtils.getFromSession("taskFlowId");
        if (tFId == null) {
            taskFlowId = GenConstants.EMPTY_TASKFLOW_ID;
        } else {
            taskFlowId = tFId;
        }
        return taskFlowId;
    }

    /**
     * Bound from the page. completeProcess consumes the value once and resets it after a
     * successful completion.
     */
    public void setTaskComment(String taskComment) {
        this.taskComment = taskComment;
    }

    public String getTaskComment() {
        return taskComment;
    }

    /**
     * Lets the page bind its form layout. createDynamicForm then fills this instance during inbox
     * selection.
     */
    public void setPanelForm1(RichPanelFormLayout panelForm1) {
        this.panelForm1 = panelForm1;
    }

    public RichPanelFormLayout getPanelForm1() {
        return panelForm1;
    }

    /**
     * Lets the page bind the history form layout that inboxHistorySelectionLSNR fills and
     * refreshes.
     */
    public void setPanelForm2(RichPanelFormLayout panelForm2) {
        this.panelForm2 = panelForm2;
    }

    public RichPanelFormLayout getPanelForm2() {
        return panelForm2;
    }
}
