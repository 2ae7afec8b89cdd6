/* Stand-in for Oracle ADF Business Components (not served): see README, "Stand-ins". */
package oracle.jbo;

/** One attribute condition of a view criteria: operator "=" or "Contains". */
public class ViewCriteriaItem {
    private final AttributeDef attributeDef;
    private final Object value;
    private String operator = "=";
    private boolean upperColumns;

    public ViewCriteriaItem(AttributeDef attributeDef, Object value) {
        this.attributeDef = attributeDef;
        this.value = value;
    }

    public AttributeDef getAttributeDef() {
        return attributeDef;
    }

    public Object getValue() {
        return value;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public boolean isUpperColumns() {
        return upperColumns;
    }

    public void setUpperColumns(boolean upperColumns) {
        this.upperColumns = upperColumns;
    }
}
