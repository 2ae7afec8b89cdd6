/* Stand-in for Oracle ADF Business Components (not served): see README, "Stand-ins". */
package oracle.jbo.server;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;

public interface DBTransaction {
    void commit();

    void rollback();

    CallableStatement createCallableStatement(String sql, int noRowsPrefetch);

    PreparedStatement createPreparedStatement(String sql, int noRowsPrefetch);

    ConnectionMetadata getConnectionMetadata();

    void setClearCacheOnRollback(boolean clearCache);
}
