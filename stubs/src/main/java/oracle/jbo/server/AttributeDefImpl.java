/* Stand-in for Oracle ADF Business Components (not served): see README, "Stand-ins". */
package oracle.jbo.server;

import oracle.jbo.AttributeDef;

/** An attribute read from a table's or a query's JDBC metadata; its name is the CamelCase of the column. */
public class AttributeDefImpl implements AttributeDef {
    private final String name;
    private final String columnName;
    private final int index;
    private final Class javaType;
    private final boolean primaryKey;

    AttributeDefImpl(String columnName, int index, Class javaType, boolean primaryKey) {
        this.columnName = columnName;
        this.name = camelCase(columnName);
        this.index = index;
        this.javaType = javaType;
        this.primaryKey = primaryKey;
    }

    /** Whole numbers are BigDecimal attributes, as NUMBER columns are. */
    static Class javaType(String className) throws ClassNotFoundException {
        Class type = Class.forName(className);
        return Number.class.isAssignableFrom(type) && type != Double.class && type != Float.class ? java.math.BigDecimal.class : type;
    }

    /** A column's value as the attribute holds it: whole numbers as BigDecimal. */
    static Object value(Object v) {
        return v instanceof Number && !(v instanceof java.math.BigDecimal || v instanceof Double || v instanceof Float)
            ? new java.math.BigDecimal(v.toString()) : v;
    }

    /** USER_DEPARTMENT_FK gives UserDepartmentFk. */
    static String camelCase(String column) {
        StringBuilder sb = new StringBuilder();
        for (String part : column.toLowerCase().split("_")) {
            if (!part.isEmpty())
                sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return sb.toString();
    }

    public byte getAttributeKind() {
        return ATTR_PERSISTENT;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getIndex() {
        return index;
    }

    public Class getJavaType() {
        return javaType;
    }

    public String getName() {
        return name;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }
}
