/* Stand-in for Oracle ADF (not served): see README, "Stand-ins". */
package oracle.adf.model.binding;

import java.beans.FeatureDescriptor;

import java.util.Iterator;

import javax.el.ELContext;
import javax.el.ELResolver;

import oracle.adf.model.BindingContext;

/** Answers "bindings" in EL with the current binding container. */
public class BindingsELResolver extends ELResolver {
    public Object getValue(ELContext context, Object base, Object property) {
        if (base == null && "bindings".equals(property)) {
            context.setPropertyResolved(true);
            return BindingContext.getCurrent().getCurrentBindingsEntry();
        }
        return null;
    }

    public Class<?> getType(ELContext context, Object base, Object property) {
        return null;
    }

    public void setValue(ELContext context, Object base, Object property, Object value) {
    }

    public boolean isReadOnly(ELContext context, Object base, Object property) {
        return false;
    }

    public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base) {
        return null;
    }

    public Class<?> getCommonPropertyType(ELContext context, Object base) {
        return Object.class;
    }
}
