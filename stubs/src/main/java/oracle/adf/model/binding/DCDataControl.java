/* Stand-in for Oracle ADF (not served): see README, "Stand-ins". */
package oracle.adf.model.binding;

import oracle.jbo.server.ApplicationModuleImpl;

/** The data control of an application module. */
public class DCDataControl {
    private final ApplicationModuleImpl applicationModule;

    public DCDataControl(ApplicationModuleImpl applicationModule) {
        this.applicationModule = applicationModule;
    }

    public ApplicationModuleImpl getApplicationModule() {
        return applicationModule;
    }
}
