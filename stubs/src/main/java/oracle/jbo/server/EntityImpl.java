/* Stand-in for Oracle ADF Business Components (not served): see README, "Stand-ins". */
package oracle.jbo.server;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import oracle.jbo.JboException;

/**
 * An entity: one table row with its posted (last committed) and changed values. Changes are
 * written by doDML, which the transaction calls at commit with DML_INSERT, DML_UPDATE or
 * DML_DELETE.
 */
public class EntityImpl {
    protected static final int DML_INSERT = 1;
    protected static final int DML_UPDATE = 2;
    protected static final int DML_DELETE = 3;
    protected static final byte STATUS_UNMODIFIED = 0;
    protected static final byte STATUS_MODIFIED = 1;
    protected static final byte STATUS_NEW = 2;
    protected static final byte STATUS_DELETED = 3;

    private EntityDefImpl entityDef;
    private DBTransactionImpl transaction;
    private Object[] values;
    private Object[] posted;
    private boolean[] changed;
    private byte state;

    protected EntityImpl() {
    }

    void init(EntityDefImpl def, DBTransactionImpl txn, Object[] values, byte state) {
        this.entityDef = def;
        this.transaction = txn;
        this.values = values;
        this.posted = values.clone();
        this.changed = new boolean[values.length];
        this.state = state;
    }

    protected EntityDefImpl getEntityDef() {
        return entityDef;
    }

    protected DBTransaction getDBTransaction() {
        return transaction;
    }

    protected byte getEntityState() {
        return state;
    }

    protected Object getAttribute(int index) {
        return values[index];
    }

    protected Object getAttribute(String name) {
        return values[entityDef.getAttributeIndexOf(name)];
    }

    protected Object getPostedAttribute(int index) {
        return posted[index];
    }

    protected boolean isAttributeChanged(int index) {
        return changed[index];
    }

    /**
     * Every attribute is updateable in this stub, unlike ADF, where the attribute's updateable
     * setting (such as never, or only while new) decides.
     */
    public boolean isAttributeUpdateable(int index) {
        return true;
    }

    public void setAttribute(String name, Object value) {
        int index = entityDef.getAttributeIndexOf(name);
        if (!isAttributeUpdateable(index))
            throw new JboException("Attribute " + name + " of " + entityDef.getSource() + " is not updateable");
        values[index] = value;
        changed[index] = true;
        if (state == STATUS_UNMODIFIED)
            state = STATUS_MODIFIED;
        transaction.addPending(this);
    }

    /** Marks the entity for deletion at the next commit; a new entity is simply dropped. */
    public void remove() {
        // A removed new entity keeps STATUS_NEW in this stub, unlike ADF, where it becomes
        // STATUS_DEAD.
        if (state == STATUS_NEW) {
            transaction.removePending(this);
        } else {
            state = STATUS_DELETED;
            transaction.addPending(this);
        }
    }

    /** Row locking. */
    public void lock() {
    }

    void post(TransactionEvent e) {
        if (state == STATUS_NEW)
            doDML(DML_INSERT, e);
        else if (state == STATUS_MODIFIED)
            doDML(DML_UPDATE, e);
        else if (state == STATUS_DELETED)
            doDML(DML_DELETE, e);
    }

    void committed() {
        // A committed deleted entity stays STATUS_DELETED in this stub, unlike ADF, where it
        // becomes STATUS_DEAD.
        state = state == STATUS_DELETED ? STATUS_DELETED : STATUS_UNMODIFIED;
        posted = values.clone();
        changed = new boolean[values.length];
    }

    void revert() {
        if (state != STATUS_NEW) {
            values = posted.clone();
            state = STATUS_UNMODIFIED;
        }
        changed = new boolean[values.length];
    }

    /** Writes the entity's row: an insert of its set columns, an update of its changed columns or a delete. */
    protected void doDML(int operation, TransactionEvent e) {
        AttributeDefImpl[] attrs = entityDef.attributes(transaction);
        List<Object> params = new ArrayList<Object>();
        StringBuilder sql = new StringBuilder();
        if (operation == DML_INSERT) {
            StringBuilder marks = new StringBuilder();
            for (AttributeDefImpl a : attrs) {
                if (values[a.getIndex()] != null) {
                    sql.append(sql.length() == 0 ? "" : ", ").append(a.getColumnName());
                    marks.append(marks.length() == 0 ? "?" : ", ?");
                    params.add(values[a.getIndex()]);
                }
            }
            sql.insert(0, "INSERT INTO " + entityDef.getSource() + " (").append(") VALUES (").append(marks).append(")");
        } else {
            if (operation == DML_UPDATE) {
                for (AttributeDefImpl a : attrs) {
                    if (changed[a.getIndex()]) {
                        sql.append(sql.length() == 0 ? "" : ", ").append(a.getColumnName()).append(" = ?");
                        params.add(values[a.getIndex()]);
                    }
                }
                if (params.isEmpty())
                    return;
                sql.insert(0, "UPDATE " + entityDef.getSource() + " SET ");
            } else {
                sql.append("DELETE FROM ").append(entityDef.getSource());
            }
            String glue = " WHERE ";
            for (AttributeDefImpl a : attrs) {
                if (a.isPrimaryKey()) {
                    sql.append(glue).append(a.getColumnName()).append(" = ?");
                    params.add(posted[a.getIndex()]);
                    glue = " AND ";
                }
            }
        }
        try (PreparedStatement st = transaction.getConnection().prepareStatement(sql.toString(), Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < params.size(); i++)
                st.setObject(i + 1, params.get(i));
            st.executeUpdate();
            if (operation == DML_INSERT) {
                try (ResultSet keys = st.getGeneratedKeys()) {
                    for (AttributeDefImpl a : attrs)
                        if (a.isPrimaryKey() && values[a.getIndex()] == null && keys.next())
                            values[a.getIndex()] = AttributeDefImpl.value(keys.getObject(1));
                }
            }
        } catch (SQLException ex) {
            throw new JboException(ex);
        }
    }
}
