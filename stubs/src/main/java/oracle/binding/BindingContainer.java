/* Stand-in for Oracle ADF (not served): see README, "Stand-ins". */
package oracle.binding;

public interface BindingContainer {
    Object get(Object name);
}
