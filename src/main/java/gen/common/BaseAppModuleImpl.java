/*
 * Base application module that keeps entity caches when a transaction rolls back and, after every
 * commit, hands control to GenLib.afterCommit once the framework's own commit handling is done.
 */
package gen.common;

import oracle.jbo.Session;
import oracle.jbo.server.ApplicationModuleImpl;
import oracle.jbo.server.TransactionEvent;

public class BaseAppModuleImpl extends ApplicationModuleImpl {

    @Override
    protected void prepareSession(Session aSession) {
        super.prepareSession(aSession);
        getDBTransaction().setClearCacheOnRollback(false);
    }

    @Override
    public void afterCommit(TransactionEvent transactionEvent) {
        super.afterCommit(transactionEvent);
        GenLib.afterCommit();
    }


}
