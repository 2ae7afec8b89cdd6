/* Stand-in for Oracle ADF Business Components (not served): see README, "Stand-ins". */
package oracle.jbo;

/** The user session an application module is prepared for. */
public interface Session {
}
