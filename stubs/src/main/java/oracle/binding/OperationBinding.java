/* Stand-in for Oracle ADF (not served): see README, "Stand-ins". */
package oracle.binding;

/** An action bound on a page, such as Delete or Commit. */
public interface OperationBinding {
    Object execute();
}
