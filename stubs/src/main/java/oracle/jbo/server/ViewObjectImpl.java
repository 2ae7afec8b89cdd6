/* Stand-in for Oracle ADF Business Components (not served): see README, "Stand-ins". */
package oracle.jbo.server;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jbo.AttributeDef;
import oracle.jbo.JboException;
import oracle.jbo.Key;
import oracle.jbo.Row;
import oracle.jbo.Variable;
import oracle.jbo.VariableValueManager;
import oracle.jbo.ViewCriteriaItem;
import oracle.jbo.ViewObject;

/**
 * A view object: a SQL query (over an entity's table, or given) with a where clause, named bind
 * variables (:name) and view criteria items. Its rows carry CamelCase attributes and a key: the
 * entity's primary key, or the first column of a query row.
 */
public class ViewObjectImpl implements ViewObject {
    private static final Pattern BIND = Pattern.compile(":([A-Za-z_][A-Za-z0-9_]*)");
    private static final Pattern ORDER_BY = Pattern.compile("(?is)(.*)\\s+ORDER\\s+BY\\s+([^()]*)");

    private String name;
    private ApplicationModuleImpl applicationModule;
    private EntityDefImpl entityDef;
    private String query;
    private String whereClause;
    private final List<ViewCriteriaItem> criteria = new ArrayList<ViewCriteriaItem>();
    private final Variables variables = new Variables();
    private final List<ViewRowImpl> rows = new ArrayList<ViewRowImpl>();
    private AttributeDef[] queryAttributes = new AttributeDef[0];
    private int currentIndex = -1;
    private int rangeStart;
    private int rangeSize = -1;
    private boolean executed;

    protected ViewObjectImpl() {
    }

    void init(String name, ApplicationModuleImpl am, EntityDefImpl entityDef, String query) {
        this.name = name;
        this.applicationModule = am;
        this.entityDef = entityDef;
        this.query = query != null ? query : "SELECT * FROM " + entityDef.getSource();
    }

    public String getName() {
        return name;
    }

    protected ViewObject getViewObject() {
        return this;
    }

    private DBTransactionImpl transaction() {
        return (DBTransactionImpl)applicationModule.getDBTransaction();
    }

    /** The full statement: the query wrapped with the where clause and the criteria clauses, keeping its order. */
    public String getQuery() {
        StringBuilder where = new StringBuilder();
        if (whereClause != null && !whereClause.trim().isEmpty())
            where.append("(").append(whereClause).append(")");
        for (ViewCriteriaItem item : criteria)
            where.append(where.length() == 0 ? "" : " AND ").append(getCriteriaItemClause(item));
        if (where.length() == 0)
            return query;
        Matcher order = ORDER_BY.matcher(query);
        return order.matches() ? "SELECT * FROM (" + order.group(1) + ") QRSLT WHERE " + where + " ORDER BY " + order.group(2)
                               : "SELECT * FROM (" + query + ") QRSLT WHERE " + where;
    }

    public void setWhereClause(String where) {
        this.whereClause = where;
    }

    /** Applies the conditions of a view criteria, replacing any applied before. */
    public void applyViewCriteria(ViewCriteriaItem... items) {
        criteria.clear();
        criteria.addAll(Arrays.asList(items));
    }

    /** The attribute of this view object's rows with the given name. */
    public AttributeDef findAttributeDef(String attributeName) {
        AttributeDef[] defs = entityDef != null ? entityDef.attributes(transaction()) : queryAttributes;
        for (AttributeDef def : defs)
            if (def.getName().equals(attributeName))
                return def;
        throw new JboException("Attribute " + attributeName + " not found in " + name);
    }

    /** "=" compares the value; "Contains" matches a part of it; upper columns compare without case. */
    public String getCriteriaItemClause(ViewCriteriaItem item) {
        String column = item.getAttributeDef().getColumnName();
        String value = "?";
        if (item.isUpperColumns()) {
            column = "UPPER(" + column + ")";
            value = "UPPER(?)";
        }
        if ("Contains".equals(item.getOperator()))
            return column + " LIKE CONCAT('%', " + value + ", '%')";
        return column + " = " + value;
    }

    /** Sets the value of the bind variable :name of the query or where clause. */
    public void setNamedWhereClauseParam(String name, Object value) {
        variables.setVariableValue(name, value);
    }

    protected VariableValueManager ensureVariableManager() {
        return variables;
    }

    public void executeQuery() {
        executeQueryForCollection(null, null, 0);
    }

    /**
     * The qc, params and noUserParams arguments are ignored; binds come only from the named
     * variables and the criteria item values, whereas ADF binds the values passed in params.
     */
    protected void executeQueryForCollection(Object qc, Object[] params, int noUserParams) {
        List<Object> binds = new ArrayList<Object>();
        Matcher m = BIND.matcher(getQuery());
        StringBuffer sql = new StringBuffer();
        while (m.find()) {
            binds.add(variables.values.get(m.group(1)));
            m.appendReplacement(sql, "?");
        }
        m.appendTail(sql);
        for (ViewCriteriaItem item : criteria)
            binds.add(item.getValue());
        rows.clear();
        try (PreparedStatement st = transaction().getConnection().prepareStatement(sql.toString())) {
            for (int i = 0; i < binds.size(); i++)
                st.setObject(i + 1, binds.get(i));
            try (ResultSet rs = st.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                AttributeDef[] defs = new AttributeDef[md.getColumnCount()];
                for (int i = 0; i < defs.length; i++)
                    defs[i] = new AttributeDefImpl(md.getColumnLabel(i + 1).toUpperCase(), i,
                                                   AttributeDefImpl.javaType(md.getColumnClassName(i + 1)), i == 0);
                queryAttributes = defs;
                while (rs.next())
                    rows.add(readRow(rs, defs));
            }
        } catch (SQLException | ClassNotFoundException e) {
            throw new JboException(e);
        }
        executed = true;
        rangeStart = 0;
        currentIndex = rows.isEmpty() ? -1 : 0;
    }

    private ViewRowImpl readRow(ResultSet rs, AttributeDef[] defs) throws SQLException {
        if (entityDef != null) {
            AttributeDefImpl[] attrs = entityDef.attributes(transaction());
            Object[] values = new Object[attrs.length];
            for (AttributeDefImpl a : attrs)
                values[a.getIndex()] = AttributeDefImpl.value(rs.getObject(a.getColumnName()));
            // Each execution makes new entity instances for the fetched rows, so rows are never
            // shared with another view object, unlike ADF, which finds existing entities in the
            // entity cache.
            return new ViewRowImpl(this, entityDef.newEntity(transaction(), values, EntityImpl.STATUS_UNMODIFIED), null, null);
        }
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        for (AttributeDef def : defs)
            values.put(def.getName(), AttributeDefImpl.value(rs.getObject(def.getIndex() + 1)));
        return new ViewRowImpl(this, null, values, new Key(new Object[] { values.get(defs[0].getName()) }));
    }

    Key keyOf(EntityImpl entity) {
        List<Object> key = new ArrayList<Object>();
        for (AttributeDefImpl a : entityDef.attributes(transaction()))
            if (a.isPrimaryKey())
                key.add(entity.getAttribute(a.getIndex()));
        return new Key(key.toArray());
    }

    protected boolean isExecuted() {
        return executed;
    }

    protected void resetExecuted() {
        executed = false;
    }

    private void ensureExecuted() {
        if (!executed)
            executeQuery();
    }

    public void clearCache() {
        rows.clear();
        executed = false;
        currentIndex = -1;
    }

    public int getRowCount() {
        ensureExecuted();
        return rows.size();
    }

    public Row getCurrentRow() {
        ensureExecuted();
        return currentIndex >= 0 && currentIndex < rows.size() ? rows.get(currentIndex) : null;
    }

    public boolean setCurrentRow(Row row) {
        currentIndex = rows.indexOf(row);
        return currentIndex >= 0;
    }

    public int setRangeSize(int size) {
        rangeSize = size;
        return size;
    }

    public Row[] getAllRowsInRange() {
        ensureExecuted();
        int end = rangeSize < 0 ? rows.size() : Math.min(rows.size(), rangeStart + rangeSize);
        return rows.subList(Math.min(rangeStart, end), end).toArray(new Row[0]);
    }

    protected int getRangeIndexOf(Row row) {
        int index = rows.indexOf(row);
        return index < 0 ? -1 : index - rangeStart;
    }

    protected int scrollRangeTo(Row row, int index) {
        rangeStart = Math.max(0, rows.indexOf(row) - index);
        return rangeStart;
    }

    protected Row getRow(Key key) {
        ensureExecuted();
        for (ViewRowImpl row : rows)
            if (key != null && key.equals(row.getKey()))
                return row;
        return null;
    }

    /**
     * maxNumOfRows is ignored, and only rows already fetched are searched, unlike ADF, which can
     * query the database for the key.
     */
    protected Row[] findByKey(Key key, int maxNumOfRows) {
        Row row = getRow(key);
        return row == null ? new Row[0] : new Row[] { row };
    }

    public Row createRow() {
        if (entityDef == null)
            throw new JboException("View object " + name + " is not over an entity");
        return new ViewRowImpl(this, entityDef.createInstance2(transaction(), null), null, null);
    }

    public void insertRow(Row row) {
        ensureExecuted();
        rows.add(currentIndex + 1, (ViewRowImpl)row);
        currentIndex++;
    }

    void removeRow(ViewRowImpl row) {
        int index = rows.indexOf(row);
        rows.remove(row);
        if (index <= currentIndex)
            currentIndex = Math.min(currentIndex, rows.size() - 1);
    }

    public void beforeRollback(TransactionEvent e) {
    }

    public void afterRollback(TransactionEvent e) {
    }

    private static class Variables implements VariableValueManager {
        private final Map<String, Object> values = new LinkedHashMap<String, Object>();

        public int getVariableCount() {
            return values.size();
        }

        public Object getVariableValue(Variable v) {
            return values.get(v.getName());
        }

        public Variable[] getVariables() {
            List<Variable> list = new ArrayList<Variable>();
            for (final String n : values.keySet())
                list.add(new Variable() {
                    public String getName() {
                        return n;
                    }
                });
            return list.toArray(new Variable[0]);
        }

        public void setVariableValue(String name, Object value) {
            values.put(name, value);
        }
    }
}
