/* Stand-in for Oracle ADF (not served): see README, "Stand-ins". */
package oracle.adf.model.binding;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oracle.binding.BindingContainer;
import oracle.jbo.ApplicationModule;
import oracle.jbo.ViewObject;
import oracle.jbo.uicli.binding.JUCtrlHierBinding;

/**
 * The page's bindings. An iterator binding named XIterator is answered over the application
 * module's view object X, and a tree (table) binding named X over XIterator; operation and list
 * bindings are added with put by the page's host. As a map, it answers EL's bindings.X.
 */
public class DCBindingContainer extends AbstractMap<Object, Object> implements BindingContainer {
    private final ApplicationModule applicationModule;
    private final Map<Object, Object> bindings = new HashMap<Object, Object>();

    public DCBindingContainer(ApplicationModule applicationModule) {
        this.applicationModule = applicationModule;
    }

    public Object get(Object name) {
        Object binding = bindings.get(name);
        if (binding == null && name != null) {
            String text = name.toString();
            boolean iterator = text.endsWith("Iterator");
            ViewObject vo = applicationModule.findViewObject(iterator ? text.substring(0, text.length() - "Iterator".length()) : text);
            if (vo != null) {
                binding = iterator ? new DCIteratorBinding(vo) : new JUCtrlHierBinding((DCIteratorBinding)get(text + "Iterator"));
                bindings.put(text, binding);
            }
        }
        return binding;
    }

    public void put(String name, Object binding) {
        bindings.put(name, binding);
    }

    public Set<Map.Entry<Object, Object>> entrySet() {
        return bindings.entrySet();
    }
}
