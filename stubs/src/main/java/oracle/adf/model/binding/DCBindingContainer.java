/* Stand-in for Oracle ADF (not served): see README, "Stand-ins". */
package oracle.adf.model.binding;

import java.util.HashMap;
import java.util.Map;

import oracle.binding.BindingContainer;
import oracle.jbo.ApplicationModule;
import oracle.jbo.ViewObject;

/**
 * The page's bindings. An iterator binding named XIterator is answered over the application
 * module's view object X; operation, list and tree bindings are added with put by the page's host.
 */
public class DCBindingContainer implements BindingContainer {
    private final ApplicationModule applicationModule;
    private final Map<Object, Object> bindings = new HashMap<Object, Object>();

    public DCBindingContainer(ApplicationModule applicationModule) {
        this.applicationModule = applicationModule;
    }

    public Object get(Object name) {
        Object binding = bindings.get(name);
        if (binding == null && name != null && name.toString().endsWith("Iterator")) {
            String voName = name.toString().substring(0, name.toString().length() - "Iterator".length());
            ViewObject vo = applicationModule.findViewObject(voName);
            if (vo != null) {
                binding = new DCIteratorBinding(vo);
                bindings.put(name, binding);
            }
        }
        return binding;
    }

    public void put(String name, Object binding) {
        bindings.put(name, binding);
    }
}
