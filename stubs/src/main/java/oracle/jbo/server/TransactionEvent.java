/* Stand-in for Oracle ADF Business Components (not served): see README, "Stand-ins". */
package oracle.jbo.server;

/** Passed to the commit and rollback call-backs. */
public class TransactionEvent {
}
