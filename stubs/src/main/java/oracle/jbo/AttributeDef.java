/* Stand-in for Oracle ADF Business Components (not served): see README, "Stand-ins". */
package oracle.jbo;

public interface AttributeDef {
    byte ATTR_PERSISTENT = 0;

    byte getAttributeKind();

    String getColumnName();

    int getIndex();

    Class getJavaType();

    String getName();

    boolean isPrimaryKey();
}
