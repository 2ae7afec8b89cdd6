/* Stand-in for Oracle ADF Business Components (not served): see README, "Stand-ins". */
package oracle.jbo.server;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

import oracle.jbo.AttributeDef;
import oracle.jbo.AttributeList;
import oracle.jbo.JboException;

/**
 * An entity definition: the table it is stored in and the class of its entities. Its attributes
 * come from the table's JDBC metadata, read on first use.
 */
public class EntityDefImpl {
    private final String source;
    private final Class<? extends EntityImpl> entityClass;
    private AttributeDefImpl[] attributeDefs;

    public EntityDefImpl(String source, Class<? extends EntityImpl> entityClass) {
        this.source = source;
        this.entityClass = entityClass;
    }

    public String getSource() {
        return source;
    }

    public AttributeDef[] getAttributeDefs() {
        return attributeDefs.clone();
    }

    AttributeDefImpl[] attributes(DBTransactionImpl txn) {
        if (attributeDefs == null)
            attributeDefs = load(txn.getConnection());
        return attributeDefs;
    }

    int getAttributeIndexOf(String name) {
        for (AttributeDefImpl attr : attributeDefs)
            if (attr.getName().equals(name))
                return attr.getIndex();
        throw new JboException("Attribute " + name + " not found in " + source);
    }

    private AttributeDefImpl[] load(Connection con) {
        try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + source + " WHERE 1 = 0")) {
            Set<String> keys = new HashSet<String>();
            try (ResultSet pk = con.getMetaData().getPrimaryKeys(con.getCatalog(), null, source.toLowerCase())) {
                while (pk.next())
                    keys.add(pk.getString("COLUMN_NAME").toUpperCase());
            }
            ResultSetMetaData md = rs.getMetaData();
            AttributeDefImpl[] defs = new AttributeDefImpl[md.getColumnCount()];
            for (int i = 0; i < defs.length; i++) {
                // Attribute names here are the upper-case column names, unlike ADF, where each
                // attribute's name comes from the entity definition and may differ from its
                // column.
                String column = md.getColumnName(i + 1).toUpperCase();
                defs[i] = new AttributeDefImpl(column, i, AttributeDefImpl.javaType(md.getColumnClassName(i + 1)), keys.contains(column));
            }
            return defs;
        } catch (SQLException | ClassNotFoundException e) {
            throw new JboException(e);
        }
    }

    /** A new entity in the transaction, posted as an insert at the next commit. */
    public EntityImpl createInstance2(DBTransaction txn, AttributeList attrs) {
        // The entity's create method is never called here, unlike ADF, where createInstance2 calls
        // create with the attribute list and so applies the definition's default values.
        EntityImpl entity = newEntity((DBTransactionImpl)txn, null, EntityImpl.STATUS_NEW);
        if (attrs != null)
            for (int i = 0; i < attrs.getAttributeNames().length; i++)
                entity.setAttribute(attrs.getAttributeNames()[i], attrs.getAttributeValues()[i]);
        ((DBTransactionImpl)txn).addPending(entity);
        return entity;
    }

    EntityImpl newEntity(DBTransactionImpl txn, Object[] values, byte state) {
        try {
            EntityImpl entity = entityClass.getDeclaredConstructor().newInstance();
            entity.init(this, txn, values == null ? new Object[attributes(txn).length] : values, state);
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new JboException(e);
        }
    }
}
