/* Stand-in for Oracle ADF Business Components (not served): see README, "Stand-ins". */
package oracle.jbo.server;

import java.util.Map;

import oracle.jbo.Key;
import oracle.jbo.Row;

/** A row of a view object: over an entity, or holding the values of a query row. */
public class ViewRowImpl implements Row {
    public static final byte STATUS_INITIALIZED = -1;
    public static final byte STATUS_NEW = 2;
    public static final byte STATUS_UNMODIFIED = 0;

    private final ViewObjectImpl viewObject;
    private final EntityImpl entity;
    private final Map<String, Object> values;
    private final Key key;

    ViewRowImpl(ViewObjectImpl viewObject, EntityImpl entity, Map<String, Object> values, Key key) {
        this.viewObject = viewObject;
        this.entity = entity;
        this.values = values;
        this.key = key;
    }

    public Object getAttribute(String name) {
        if (entity != null)
            return entity.getAttribute(name);
        return values.get(name);
    }

    public void setAttribute(String name, Object value) {
        if (entity != null)
            entity.setAttribute(name, value);
        else
            values.put(name, value);
    }

    public Key getKey() {
        if (key == null && entity != null)
            return viewObject.keyOf(entity);
        return key;
    }

    /**
     * STATUS_INITIALIZED is never returned here, unlike ADF, where a created row stays initialized
     * until it is changed or inserted.
     */
    public byte getNewRowState() {
        return entity != null && entity.getEntityState() == EntityImpl.STATUS_NEW ? STATUS_NEW : STATUS_UNMODIFIED;
    }

    public void remove() {
        if (entity != null)
            entity.remove();
        viewObject.removeRow(this);
    }
}
