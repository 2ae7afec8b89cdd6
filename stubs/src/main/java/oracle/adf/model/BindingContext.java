/* Stand-in for Oracle ADF (not served): see README, "Stand-ins". */
package oracle.adf.model;

import java.util.Map;

import javax.naming.InitialContext;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.sql.DataSource;

import oracle.adf.model.binding.DCBindingContainer;
import oracle.adf.model.binding.DCDataControl;
import oracle.adf.share.ADFContext;
import oracle.binding.BindingContainer;
import oracle.jbo.JboException;
import oracle.jbo.server.ApplicationModuleImpl;

/**
 * The binding context, kept per HTTP session. Its default data control holds the session's
 * application module, whose class and data source come from the system properties
 * adf.applicationModule (default gen.common.BaseAppModuleImpl) and adf.dataSource (default
 * erp_ssoDS, looked up in JNDI).
 */
public class BindingContext implements HttpSessionBindingListener {
    private static final String SESSION_KEY = BindingContext.class.getName();
    private final DCDataControl dataControl;
    private final DCBindingContainer bindings;

    private BindingContext(ApplicationModuleImpl am) {
        this.dataControl = new DCDataControl(am);
        this.bindings = new DCBindingContainer(am);
    }

    public static BindingContext getCurrent() {
        Map<String, Object> session = ADFContext.getCurrent().getSessionScope();
        BindingContext context = (BindingContext)session.get(SESSION_KEY);
        if (context == null) {
            context = new BindingContext(createApplicationModule());
            session.put(SESSION_KEY, context);
        }
        return context;
    }

    @SuppressWarnings("unchecked")
    private static ApplicationModuleImpl createApplicationModule() {
        String className = System.getProperty("adf.applicationModule", "gen.common.BaseAppModuleImpl");
        String dataSource = System.getProperty("adf.dataSource", "erp_ssoDS");
        try {
            InitialContext ic = new InitialContext();
            DataSource ds;
            try {
                ds = (DataSource)ic.lookup("java:comp/env/jdbc/" + dataSource);
            } catch (javax.naming.NamingException e) {
                ds = (DataSource)ic.lookup(dataSource);
            }
            return ApplicationModuleImpl.create((Class<? extends ApplicationModuleImpl>)Class.forName(className),
                                                ds.getConnection());
        } catch (Exception e) {
            throw new JboException(e);
        }
    }

    public void valueBound(HttpSessionBindingEvent event) {
    }

    /** The session ended or dropped its context: the application module's connection is closed. */
    public void valueUnbound(HttpSessionBindingEvent event) {
        try {
            ((oracle.jbo.server.DBTransactionImpl)dataControl.getApplicationModule().getDBTransaction()).getConnection().close();
        } catch (java.sql.SQLException e) {
            System.err.println("Exception in BindingContext.valueUnbound -- " + e);
        }
    }

    public BindingContainer getCurrentBindingsEntry() {
        return bindings;
    }

    public DCDataControl getDefaultDataControl() {
        return dataControl;
    }
}
