/*
 * Map whose get ignores any stored entries and returns the resource label for the given String
 * key.
 */
package gen.common;

import java.util.HashMap;

public class ResourceBundleHashMap extends HashMap{
    @Override
    public Object get(Object resourceId){
        return GenLib.getResourceLabel((String)resourceId);
    }
}
