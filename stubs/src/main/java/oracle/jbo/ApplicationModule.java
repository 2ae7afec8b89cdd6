/* Stand-in for Oracle ADF Business Components (not served): see README, "Stand-ins". */
package oracle.jbo;

public interface ApplicationModule {
    ViewObject findViewObject(String name);
}
