/* Stand-in for Oracle ADF Business Components (not served): see README, "Stand-ins". */
package oracle.jbo;

public interface ViewObject extends RowIterator {
    void clearCache();

    void executeQuery();

    Row getCurrentRow();

    String getName();

    String getQuery();

    int getRowCount();

    void setWhereClause(String where);

    Row createRow();

    void insertRow(Row row);
}
