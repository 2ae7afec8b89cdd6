/* Stand-in for Oracle ADF (not served): see README, "Stand-ins". */
package oracle.jbo.uicli.binding;

import oracle.adf.model.binding.DCIteratorBinding;

/** A tree (table) binding over an iterator; it is the wrapped data of the table's model. */
public class JUCtrlHierBinding {
    private final DCIteratorBinding iteratorBinding;

    public JUCtrlHierBinding(DCIteratorBinding iteratorBinding) {
        this.iteratorBinding = iteratorBinding;
    }

    public DCIteratorBinding getDCIteratorBinding() {
        return iteratorBinding;
    }
}
