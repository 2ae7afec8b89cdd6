/* Stand-in for Oracle ADF Business Components (not served): see README, "Stand-ins". */
package oracle.jbo.server;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.jbo.JboException;

/**
 * One JDBC connection with auto-commit off, reading committed data (as on Oracle). Commit posts the pending entities through their
 * doDML (entities made while posting, such as audit rows, are posted in the same commit), commits,
 * then calls the application module's afterCommit. Rollback calls beforeRollback on each executed
 * view object, rolls back, drops the pending changes, refreshes the view objects (their first row
 * is current again) or clears them, then calls afterRollback.
 */
public class DBTransactionImpl implements DBTransaction {
    private final ApplicationModuleImpl applicationModule;
    private final Connection connection;
    private final List<EntityImpl> pending = new ArrayList<EntityImpl>();
    private boolean clearCacheOnRollback = true;

    public DBTransactionImpl(ApplicationModuleImpl applicationModule, Connection connection) {
        this.applicationModule = applicationModule;
        this.connection = connection;
        try {
            connection.setAutoCommit(false);
            connection.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
        } catch (SQLException e) {
            throw new JboException(e);
        }
    }

    public Connection getConnection() {
        return connection;
    }

    public PreparedStatement createPreparedStatement(String sql, int noRowsPrefetch) {
        try {
            return connection.prepareStatement(sql);
        } catch (SQLException e) {
            throw new JboException(e);
        }
    }

    public CallableStatement createCallableStatement(String sql, int noRowsPrefetch) {
        try {
            return connection.prepareCall(sql);
        } catch (SQLException e) {
            throw new JboException(e);
        }
    }

    public ConnectionMetadata getConnectionMetadata() {
        try {
            return new ConnectionMetadata(connection.getMetaData().getUserName());
        } catch (SQLException e) {
            throw new JboException(e);
        }
    }

    public void setClearCacheOnRollback(boolean clearCache) {
        this.clearCacheOnRollback = clearCache;
    }

    void addPending(EntityImpl entity) {
        if (!pending.contains(entity))
            pending.add(entity);
    }

    void removePending(EntityImpl entity) {
        pending.remove(entity);
    }

    public void commit() {
        TransactionEvent event = new TransactionEvent();
        try {
            for (int i = 0; i < pending.size(); i++)
                pending.get(i).post(event);
            connection.commit();
        } catch (SQLException e) {
            throw new JboException(e);
        }
        for (EntityImpl entity : pending)
            entity.committed();
        pending.clear();
        applicationModule.afterCommit(event);
    }

    public void rollback() {
        TransactionEvent event = new TransactionEvent();
        List<ViewObjectImpl> executed = applicationModule.getExecutedViewObjects();
        for (ViewObjectImpl vo : executed)
            vo.beforeRollback(event);
        try {
            connection.rollback();
        } catch (SQLException e) {
            throw new JboException(e);
        }
        for (EntityImpl entity : pending)
            entity.revert();
        pending.clear();
        for (ViewObjectImpl vo : executed) {
            if (clearCacheOnRollback)
                vo.clearCache();
            else
                vo.executeQuery();
            vo.afterRollback(event);
        }
    }
}
