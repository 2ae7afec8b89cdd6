/* Stand-in for Oracle ADF Business Components (not served): see README, "Stand-ins". */
package oracle.jbo.server;

public class ConnectionMetadata {
    private final String userName;

    ConnectionMetadata(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
