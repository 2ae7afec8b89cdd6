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
