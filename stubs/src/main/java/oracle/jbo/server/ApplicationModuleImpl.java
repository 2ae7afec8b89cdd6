/* Stand-in for Oracle ADF Business Components (not served): see README, "Stand-ins". */
package oracle.jbo.server;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.jbo.ApplicationModule;
import oracle.jbo.JboException;
import oracle.jbo.Session;
import oracle.jbo.ViewObject;

/**
 * The application module: one transaction on one connection and the view objects defined on it.
 * An application (or a test) defines its view objects with createViewObject or
 * createViewObjectFromQueryStmt.
 */
public class ApplicationModuleImpl implements ApplicationModule {
    private DBTransactionImpl transaction;
    private final Map<String, ViewObjectImpl> viewObjects = new LinkedHashMap<String, ViewObjectImpl>();

    protected ApplicationModuleImpl() {
    }

    /** Makes the module of the given class on the connection, then prepares its session. */
    public static ApplicationModuleImpl create(Class<? extends ApplicationModuleImpl> moduleClass, Connection con) {
        try {
            ApplicationModuleImpl am = moduleClass.getDeclaredConstructor().newInstance();
            am.transaction = new DBTransactionImpl(am, con);
            am.prepareSession(new Session() {
            });
            return am;
        } catch (ReflectiveOperationException e) {
            throw new JboException(e);
        }
    }

    protected void prepareSession(Session session) {
    }

    public void afterCommit(TransactionEvent event) {
    }

    public DBTransaction getDBTransaction() {
        return transaction;
    }

    public ViewObject findViewObject(String name) {
        return viewObjects.get(name);
    }

    public ViewObjectImpl createViewObjectFromQueryStmt(String name, String query) {
        return createViewObject(name, ViewObjectImpl.class, null, query);
    }

    /** A view object of the given class over an entity definition, or over a query when entityDef is null. */
    public ViewObjectImpl createViewObject(String name, Class<? extends ViewObjectImpl> voClass, EntityDefImpl entityDef,
                                           String query) {
        try {
            ViewObjectImpl vo = voClass.getDeclaredConstructor().newInstance();
            vo.init(name, this, entityDef, query);
            viewObjects.put(name, vo);
            return vo;
        } catch (ReflectiveOperationException e) {
            throw new JboException(e);
        }
    }

    List<ViewObjectImpl> getExecutedViewObjects() {
        List<ViewObjectImpl> executed = new ArrayList<ViewObjectImpl>();
        for (ViewObjectImpl vo : viewObjects.values())
            if (vo.isExecuted())
                executed.add(vo);
        return executed;
    }
}
