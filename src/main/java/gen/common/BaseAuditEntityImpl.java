/*
 * Base entity class that stamps who and when on each insert or update, then writes audit rows
 * through an audit entity supplied by the subclass via getAuditEntityInstance. doDML sets the
 * stamp columns, lets the framework post the row, then calls audProcAuditing. That method creates
 * one audit row per non-null column on insert, one per changed column on update, and one per
 * primary-key column on delete. Each audit row is created in this entity's DBTransaction. It also
 * decides whether attributes are editable from the current user's per-screen privileges. The three
 * flags choose which operations are audited; createAuditForSQL fills in a caller-created audit row
 * for a raw SQL statement.
 */
package gen.common;

import com.sd.util.adf.JSFUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

import oracle.jbo.AttributeDef;
import oracle.jbo.JboException;
import oracle.jbo.server.DBTransaction;
import oracle.jbo.server.EntityDefImpl;
import oracle.jbo.server.EntityImpl;
import oracle.jbo.server.TransactionEvent;

public abstract class BaseAuditEntityImpl extends EntityImpl {

    /**
     * Insert auditing is off by default; update and delete auditing are on. The setters below
     * change a flag for this entity instance, and each doDML reads it.
     */
    protected boolean auditInsert = false;
    protected boolean auditupdate = true;
    protected boolean auditDelete = true;

    /**
     *
     * @return EntityDefImpl
     */
    public abstract EntityDefImpl getAuditEntityInstance();

    /**
     *
     * @param index
     * @return boolean
     */
    @Override
    public boolean isAttributeUpdateable(int index) {
        // The answer does not depend on index: every attribute gets the same result. No user, or
        // an empty privilege list, means read-only. If no privilege matches the current page name,
        // the framework's default decides. For a new row, either the insert flag or the update
        // flag set to 1 allows editing. For an existing row, only the update flag counts. For
        // example, a new row with insert flag 0 and update flag 1 is editable.
        String screenName = JSFUtils.getJSPName();
        UserInfo user = GenLib.getUserInfo();
        if (user == null) {
            return false;
        }
        if (user.getPrivilegesList() == null || user.getPrivilegesList().size() == 0) {
            return false;
        } else  {
            // Flags are compared by their toString form, so only a value that prints exactly as
            // "1" counts; a value printing as "1.0" or " 1" does not.
            final String COMPARE_VALUE = "1";
            for (int i = 0; i < user.getPrivilegesList().size(); i++) {
                Privileges privileges = user.getPrivilegesList().get(i);
                // Screen ids are matched case-insensitively. The first matching privilege decides
                // at once, so later entries for the same screen are never read.
                if (privileges.getScreenId() != null && privileges.getScreenId().equalsIgnoreCase(screenName)) { // this is the right screen
                    if (getEntityState() == STATUS_NEW) { // new entity
                        if (privileges.getInsertFlag() != null && privileges.getInsertFlag().toString().equals(COMPARE_VALUE)) {
                            return true;
                        } else {
                            if (privileges.getUpdateFlag() != null && privileges.getUpdateFlag().toString().equals(COMPARE_VALUE)) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    } else {
                        if (privileges.getUpdateFlag() != null && privileges.getUpdateFlag().toString().equals(COMPARE_VALUE)) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } // for
            // Reached only when no privilege names the current screen.
            return super.isAttributeUpdateable(index);
        } // else list size

    } // end of isAttributeUpdateable


    /**
     *
     * @param operation
     * @param e
     */
    @Override
    protected void doDML(int operation, TransactionEvent e) {
        // Stamp columns are set before super.doDML so they are part of the row being posted. Any
        // failure while stamping is printed and swallowed, so the DML still runs without the
        // stamps.
        try {
            if (operation == DML_INSERT) {
                setAttribute("CreatedBy", GenLib.getUserId());
                // dont override an already set creation date
                if (getAttribute("CreationDate") == null) {
                    setAttribute("CreationDate", new Timestamp(new Date().getTime()));
                }
                // Both the creator and the creating department come from the logged-in user, and
                // any value already in these columns is overwritten.
                setAttribute("UserDepartmentFk", GenLib.getUserLoginDepartment());
            } else if (operation == DML_UPDATE) {
                setAttribute("ModifiedBy", GenLib.getUserId());
                setAttribute("ModifiedDate", new Timestamp(new Date().getTime()));
            }
        } catch (Exception ex) {
            System.err.println("Exception in BaseAuditEntityImpl doDML -- " + ex);
        }
        // Auditing runs only after the framework's DML returns, so a failed post produces no audit
        // rows.
        super.doDML(operation, e);

        // Call the Audit-processing procedure
        audProcAuditing(operation);


    }

    /**
     *
     * @param operation
     */
    private void audProcAuditing(int operation) {
        // All audit rows from one call share this one timestamp.
        Date currentDate = new Date();


        String tableName = getEntityDef().getSource();
        // String concatenation turns a null user id into the text "null" rather than a null value.
        String userId = "" + GenLib.getUserId();
        AttributeDef[] attributeDefs = getEntityDef().getAttributeDefs();
        String dbUser = getDBTransaction().getConnectionMetadata().getUserName();
        // For a composite key, only the first non-null key attribute is recorded, and it goes on
        // every audit row of this call.
        String pkValue = getPrimaryKeyValue(attributeDefs);


        try {
            // Writes one row per persistent attribute that has a value, skipping the five stamp
            // columns. Only NewValue is filled; OldValue stays unset.
            if ((operation == DML_INSERT) && auditInsert) { // for audit during insert
                EntityImpl auditRow = null;
                int n;
                for (AttributeDef attr: attributeDefs) {
                    n = attr.getIndex();
                    if (getAttribute(n) != null && attr.getAttributeKind() == AttributeDef.ATTR_PERSISTENT && !attr.getName().equals("CreatedBy") &&
                        !attr.getName().equals("CreationDate") && !attr.getName().equals("ModifiedBy") &&
                        !attr.getName().equals("ModifiedDate") && !attr.getName().equals("UserDepartmentFk")) {
                        // Each qualifying column gets its own new audit entity, created in the
                        // same transaction as this entity.
                        auditRow =
                                getAuditEntityInstance().createInstance2(getDBTransaction(), null);

                        auditRow.setAttribute("UsersFk", userId);
                        auditRow.setAttribute("DbUser", dbUser);
                        auditRow.setAttribute("TableName", tableName);
                        auditRow.setAttribute("ColumnName", attr.getColumnName());
                        auditRow.setAttribute("NewValue", getAttribute(n).toString());
                        auditRow.setAttribute("TransactionTimeG", new Timestamp(currentDate.getTime()));
                        auditRow.setAttribute("TransactionFk", new BigDecimal(GenConstants.INSERT));
                        auditRow.setAttribute("TableRecordFk", pkValue);
                        setGeneralAuditColumns(auditRow);
                    }
                }

            }

            // Builds a single text of every persistent column, for example ID = 5, NAME = x, with
            // null values written as "null". Only primary-key columns get an audit row.
            if ((operation == DML_DELETE) && auditDelete) { // for audit during delete

                int count = 0;
                EntityImpl auditRow = null;
                String oldValue = "";
                for (AttributeDef attr: attributeDefs) {
                    // The separator goes only before the second and later persistent columns, so
                    // the text has no leading comma.
                    if (count > 0 && attr.getAttributeKind() == AttributeDef.ATTR_PERSISTENT) {
                        oldValue = oldValue + ", ";
                    }
                    if (attr.getAttributeKind() == AttributeDef.ATTR_PERSISTENT) {
                        oldValue = oldValue + attr.getColumnName() + " = " + getAttribute(attr.getIndex());
                        count++;
                    }
                    if (attr.isPrimaryKey()) {

                        auditRow =
                                getAuditEntityInstance().createInstance2(getDBTransaction(), null);
                        auditRow.setAttribute("UsersFk", userId);
                        auditRow.setAttribute("DbUser", dbUser);
                        auditRow.setAttribute("TableName", tableName);
                        auditRow.setAttribute("ColumnName", attr.getColumnName());
                        auditRow.setAttribute("TransactionTimeG", new Timestamp(currentDate.getTime()));
                        auditRow.setAttribute("TransactionFk", new BigDecimal(GenConstants.DELETE));
                        auditRow.setAttribute("TableRecordFk", pkValue);
                        setGeneralAuditColumns(auditRow);


                    } // end of isPrimary

                } // end for loop
                // auditRow is still null when the entity has no primary-key attribute, so no
                // delete audit is written. With several key columns, only the row created last
                // gets OldValue.
                if (auditRow != null) {
                    auditRow.setAttribute("OldValue", oldValue); // last new row

                }

            } // end of delete
            // Writes one row per changed persistent attribute, skipping the five stamp columns.
            // The old value comes from the posted value and the new value from the current value.
            if ((operation == DML_UPDATE) && auditupdate) { // for audit during update
                EntityImpl auditRow = null;
                int n;
                for (AttributeDef attr: attributeDefs) {
                    n = attr.getIndex();
                    if (isAttributeChanged(n) && attr.getAttributeKind() == AttributeDef.ATTR_PERSISTENT && !attr.getName().equals("CreatedBy") &&
                        !attr.getName().equals("CreationDate") && !attr.getName().equals("ModifiedBy") &&
                        !attr.getName().equals("ModifiedDate") && !attr.getName().equals("UserDepartmentFk")) {
                        auditRow =
                                getAuditEntityInstance().createInstance2(getDBTransaction(), null);
                        auditRow.setAttribute("UsersFk", userId);
                        auditRow.setAttribute("DbUser", dbUser);
                        auditRow.setAttribute("TableName", tableName);
                        auditRow.setAttribute("ColumnName", attr.getColumnName());
                        // A null on either side leaves that audit column unset instead of writing
                        // the text "null".
                        if (getPostedAttribute(n) != null) {
                            auditRow.setAttribute("OldValue", getPostedAttribute(n).toString());
                        }
                        if (getAttribute(n) != null) {
                            auditRow.setAttribute("NewValue", getAttribute(n).toString());

                        }
                        auditRow.setAttribute("TransactionTimeG", new Timestamp(currentDate.getTime()));
                        auditRow.setAttribute("TransactionFk", new BigDecimal(GenConstants.UPDATE));
                        auditRow.setAttribute("TableRecordFk", pkValue);
                        setGeneralAuditColumns(auditRow);
                    }
                }

            } // end of update

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while auditing is rethrown as a JboException, so the DML call fails
            // instead of finishing without its audit.
            throw new JboException(e);

        }


    }


    /**
     * Row locking is intentionally skipped.
     */
    public void lock() {
    }


    /**
     *
     * @return String
     */
    private static String getPageName() {
        // A failure becomes a null page name, so an audit row is still written without one.
        try {
            return JSFUtils.getJSPName();
        } catch (Exception e) {
            System.err.println("Exception in getPageName -- " + e);
            return null;
        }
    }

    /**
     *
     * @param auditRow
     */
    private static void setGeneralAuditColumns(EntityImpl auditRow) {
        // Shared by entity audits and SQL audits, so both record the page, remote host and remote
        // IP in the same way.
        auditRow.setAttribute("PageName", getPageName());
        auditRow.setAttribute("RemoteHost", GenLib.getRemoteHost());
        auditRow.setAttribute("RemoteIp", GenLib.getRemoteIP());
    }

    /**
     * Returns the value of the first primary key attribute that is set.
     * @param attributeDefs
     * @return String
     */
    private String getPrimaryKeyValue(AttributeDef[] attributeDefs) {
        for (AttributeDef attr: attributeDefs) {
            int n = attr.getIndex();

            if (attr.isPrimaryKey()) {
                Object val = getAttribute(n);

                if (val != null) {
                    return val.toString();
                }
            }
        }
        // Returned when no key attribute has a value. Audit rows then get a null TableRecordFk.
        return null;
    }

    /**
     * Add audit log for sql operation.
     * @param auditRow
     * @param dbt
     * @param sql
     */
    public static void createAuditForSQL(EntityImpl auditRow, DBTransaction dbt, String sql) {
        // The caller creates auditRow and passes it in. This method sets only the user, time,
        // operation type, SQL text and general columns. TableName, ColumnName and TableRecordFk
        // stay unset.
        Date currentDate = new Date();
        String userId = "" + GenLib.getUserId();
        String dbUser = dbt.getConnectionMetadata().getUserName();
        auditRow.setAttribute("UsersFk", userId);
        auditRow.setAttribute("DbUser", dbUser);
        auditRow.setAttribute("TransactionTimeG", new Timestamp(currentDate.getTime()));
        auditRow.setAttribute("TransactionFk", GenConstants.SQL);
        auditRow.setAttribute("OperationSql", sql);
        setGeneralAuditColumns(auditRow);
    }

    /**
     * A changed flag takes effect on the next doDML of this instance; rows already audited are not
     * affected.
     */
    public void setAuditInsert(boolean auditInsert) {
        this.auditInsert = auditInsert;
    }

    public boolean isAuditInsert() {
        return auditInsert;
    }

    public void setAuditupdate(boolean auditupdate) {
        this.auditupdate = auditupdate;
    }

    public boolean isAuditupdate() {
        return auditupdate;
    }

    public void setAuditDelete(boolean auditDelete) {
        this.auditDelete = auditDelete;
    }

    public boolean isAuditDelete() {
        return auditDelete;
    }
}
