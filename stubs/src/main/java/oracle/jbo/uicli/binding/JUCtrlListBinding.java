/* Stand-in for Oracle ADF (not served): see README, "Stand-ins". */
package oracle.jbo.uicli.binding;

import oracle.adf.model.binding.DCIteratorBinding;

/** A list (LOV) binding: its values come from a list iterator. */
public class JUCtrlListBinding {
    private final DCIteratorBinding listIterBinding;

    public JUCtrlListBinding(DCIteratorBinding listIterBinding) {
        this.listIterBinding = listIterBinding;
    }

    public DCIteratorBinding getListIterBinding() {
        return listIterBinding;
    }
}
