package gen.test;

import com.sd.util.adf.ADFUtils;

import gen.common.BaseAuditEntityImpl;
import gen.common.BaseViewObjectImpl;

import java.util.ArrayList;
import java.util.List;

import oracle.jbo.Row;
import oracle.jbo.ViewObject;
import oracle.jbo.server.ApplicationModuleImpl;
import oracle.jbo.server.EntityDefImpl;
import oracle.jbo.server.EntityImpl;
import oracle.jbo.server.ViewObjectImpl;

/** An application's business components over tables of the schema, defined in the session's application module. */
public final class Components {
    public static final EntityDefImpl AUDIT = new EntityDefImpl("SSO_AUDIT_MODIFICATIONS", EntityImpl.class);
    public static final EntityDefImpl USERS = new EntityDefImpl("SSO_USERS", User.class);
    public static final EntityDefImpl REPORTS = new EntityDefImpl("SSO_REPORT", EntityImpl.class);
    public static final EntityDefImpl REPORTS_TL = new EntityDefImpl("SSO_REPORT_TL", EntityImpl.class);

    /** A user, audited on insert too. */
    public static class User extends BaseAuditEntityImpl {
        {
            auditInsert = true;
        }

        public EntityDefImpl getAuditEntityInstance() {
            return AUDIT;
        }
    }

    private Components() {
    }

    public static ApplicationModuleImpl am() {
        return (ApplicationModuleImpl)ADFUtils.getDefaultApplicationModuleForDataControl();
    }

    /** A view object of the application's base class, over an entity (or a query when entity is null). */
    public static ViewObjectImpl define(String name, EntityDefImpl entity, String query) {
        return am().createViewObject(name, BaseViewObjectImpl.class, entity, query);
    }

    /** The first attribute of each row. */
    public static List<Object> keys(ViewObject vo) {
        List<Object> keys = new ArrayList<Object>();
        vo.setRangeSize(-1);
        for (Row row : vo.getAllRowsInRange())
            keys.add(row.getKey().getAttributeValues()[0].toString());
        return keys;
    }
}
