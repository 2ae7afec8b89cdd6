/* Stand-in for Oracle ADF Business Components (not served): see README, "Stand-ins". */
package oracle.jbo;

public interface VariableValueManager {
    int getVariableCount();

    Object getVariableValue(Variable v);

    Variable[] getVariables();

    void setVariableValue(String name, Object value);
}
