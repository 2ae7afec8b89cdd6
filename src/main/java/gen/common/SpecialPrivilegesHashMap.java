/*
 * A map whose get ignores stored entries and answers "1" or "0" from
 * GenLib.specialPrivilegeAllowed.
 */
package gen.common;

public class SpecialPrivilegesHashMap extends java.util.HashMap {
    public SpecialPrivilegesHashMap() {
        super();
    }
    @Override
    public Object get(Object operation) {
        String result;
        boolean allowed = GenLib.specialPrivilegeAllowed((String)operation);
        if (allowed)
            result = "1";
        else
            result = "0";
        return (result);
    }
}
