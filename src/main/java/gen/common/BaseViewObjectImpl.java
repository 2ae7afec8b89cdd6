/*
 * Extends the ADF view object base with query diagnostics and rollback handling. When a query
 * fails, it prints the SQL and every bind variable to standard error, then rethrows the exception.
 * Around a transaction rollback, beforeRollback records one row's key and range index in the two
 * fields, and afterRollback re-queries and makes that row current again, so the two work as a
 * pair. The session attributes isDeleted, viewParam, deleteRowKey and SavedAfterInsert decide
 * which row is recorded. It also rewrites criteria items on String attributes into contains
 * filters with upper-cased columns.
 */
package gen.common;

import com.sd.util.adf.JSFUtils;

import oracle.jbo.Key;
import oracle.jbo.Row;
import oracle.jbo.Variable;
import oracle.jbo.VariableValueManager;
import oracle.jbo.ViewCriteriaItem;
import oracle.jbo.server.TransactionEvent;
import oracle.jbo.server.ViewObjectImpl;
import oracle.jbo.server.ViewRowImpl;

public class  BaseViewObjectImpl   extends ViewObjectImpl {
    
    /**
     * Key of the row recorded by beforeRollback. Null means afterRollback has nothing to restore,
     * and afterRollback sets it back to null every time.
     */
    private Key currentRowKey;
    /**
     * Position of that row in the current range, taken from getRangeIndexOf. It is only used while
     * currentRowKey is set, and a negative value skips the scroll.
     */
    private int currentRowIndexInRange;
    public BaseViewObjectImpl() {
        super();
    }

    @Override
    protected void executeQueryForCollection(Object queryCollection, Object[] params,
                                             int noUserParams) {
        try {
            super.executeQueryForCollection(queryCollection, params, noUserParams);
        } catch (Exception e) {
        
            // Logs the view name and the failing query, then rethrows the same exception so the
            // caller still sees the failure.
            System.err.println("Exception in " +  getViewObject().getName());
            dumpQueryAndParameters();
            throw e;
        }
    }
    
       /**
        * Prints the current SQL, then each of the getVariableCount bind variables with its name
        * and value, to standard error. A null value is printed as the text null.
        */
       public void dumpQueryAndParameters() {
            String query = getQuery();
            VariableValueManager variableManager = ensureVariableManager();
            Variable[] variables = variableManager.getVariables();
            int count = variableManager.getVariableCount();
            System.err.println("---query--- " + query);
            if ( count > 0 ) {
                        System.err.println("---Variables:");
                        for( int i=0;i< count;i++ ) {
                                    Object value = variableManager.getVariableValue(variables[i]);
                                    System.err.println("  --- Name: " + variables[i].getName() + " Value: " + ((value != null)?value.toString():"null"));
                        }
          }
}
    /**
     * Remembers the key and range position of the current row (or of the row
     * flagged for deletion in the session) so it can be restored after rollback.
     */
@Override
public void beforeRollback(TransactionEvent transactionEvent) {
       Key k= null;
        // Concatenating with an empty string turns a missing attribute into the text "null", so
        // only a stored "Y" matches YES below.
        String statusAfterInsert= JSFUtils.getFromSession("SavedAfterInsert")+"";
        // Nothing is recorded for a view object whose query has not run.
        if (isExecuted()) {
            String viewName = getName();
            ViewRowImpl currentRow = null;
            // Deletion case: the session says a row was deleted in this view object, because
            // viewParam matches its name. The row recorded is then the one under deleteRowKey
            // rather than the current row.
            if (GenConstants.YES.equals(JSFUtils.getFromSession("isDeleted")) && JSFUtils.getFromSession("viewParam") != null && viewName.equals(JSFUtils.getFromSession("viewParam") + "")) {
               try {
                   resetExecuted();
                    if (JSFUtils.getFromSession("viewParam") != null && viewName.equals(JSFUtils.getFromSession("viewParam") + "")) {
                     k= (Key) JSFUtils.getFromSession("deleteRowKey");
                    // If the deleted row's key is no longer found, the page is refreshed. Any
                    // exception here is printed and leaves currentRow null, and then nothing is
                    // recorded.
                    currentRow = (ViewRowImpl) getRow(k);
                    if (currentRow==null)
                    JSFUtils.refreshPage();
                }
               }                                                      
               catch (Exception e) {e.printStackTrace();}
            } else {
                currentRow = (ViewRowImpl)getCurrentRow();
            }
            if (currentRow != null) {
                
                byte newRowState = currentRow.getNewRowState();
                // Precedence groups this as (not new and not initialized) or SavedAfterInsert
                // equals Y. A row that is only new or initialized is skipped unless the session
                // flag says it was saved after insert.
                if (newRowState != ViewRowImpl.STATUS_NEW &&
                    newRowState != ViewRowImpl.STATUS_INITIALIZED
                    || GenConstants.YES.equals(statusAfterInsert)) {
                    currentRowKey = currentRow.getKey();
                    currentRowIndexInRange = getRangeIndexOf(currentRow);
                    // The SavedAfterInsert flag is used up once a row is recorded.
                    JSFUtils.storeOnSession("SavedAfterInsert", "N");
                    // When the recorded row is the deleted row, the three deletion attributes are
                    // cleared, so later rollbacks fall back to the current row.
                    if (k!=null &&k.equals(currentRow.getKey()))
                    {
                  JSFUtils.storeOnSession("isDeleted", null);
                  JSFUtils.storeOnSession("viewParam", null);
            JSFUtils.storeOnSession("deleteRowKey", null);
            k=null;
                    }
                }
            }
        }
            // Super runs last, so the row's state and range position are read before the framework
            // processes the rollback.
            super.beforeRollback(transactionEvent);
    }


    /**
     * Re-executes the query and restores the row remembered before rollback
     * as current row, scrolled to its previous range position.
     */
    @Override
    public void afterRollback(TransactionEvent tranEvent) {
        super.afterRollback(tranEvent);
        if (currentRowKey != null) {
            // Re-queries so the rolled-back data is loaded, then looks the row up with a fresh Key
            // built from the saved attribute values.
            executeQuery();
            Key k = new Key(currentRowKey.getAttributeValues());
            Row[] found = findByKey(k, 1);
            // The row is made current only on exactly one match; if it is gone, currency stays as
            // the query left it.
            if (found != null && found.length == 1) {
                Row r = getRow(k);
                setCurrentRow(r);
                if (r != null && currentRowIndexInRange >= 0) {
                    scrollRangeTo(r, currentRowIndexInRange);
                }
            }
        }
        // Cleared in every case, so a later rollback cannot restore a stale row.
        currentRowKey = null;
    }
       
    @Override
    public String getCriteriaItemClause(ViewCriteriaItem viewCriteriaItem) 
        {
            try
            {
                // Only for String-typed attributes, the item itself is changed to the Contains
                // operator with upper-cased columns before the clause is built. For example, a
                // search value ab then matches a stored value such as xaby.
                if ((viewCriteriaItem.getAttributeDef().getJavaType().getName()).equals("java.lang.String" )) {
                    viewCriteriaItem.setOperator("Contains");
                    viewCriteriaItem.setUpperColumns(true);
                }
            }
            catch (Exception e)
            {
                // A failure while inspecting the item is printed, and the clause is still built
                // from the item as it stands.
                e.printStackTrace();
            }
            return super.getCriteriaItemClause(viewCriteriaItem);
        }
    
}
