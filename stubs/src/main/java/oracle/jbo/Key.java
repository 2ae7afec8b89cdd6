/* Stand-in for Oracle ADF Business Components (not served): see README, "Stand-ins". */
package oracle.jbo;

import java.io.Serializable;
import java.util.Arrays;

public class Key implements Serializable {
    private final Object[] values;

    public Key(Object[] values) {
        this.values = values.clone();
    }

    public Object[] getAttributeValues() {
        return values.clone();
    }

    public boolean equals(Object other) {
        return other instanceof Key && Arrays.equals(norm(values), norm(((Key)other).values));
    }

    public int hashCode() {
        return Arrays.hashCode(norm(values));
    }

    /** Keys compare by value text, so 3 and 3.0 and "3" name the same row. */
    private static Object[] norm(Object[] v) {
        Object[] n = new Object[v.length];
        for (int i = 0; i < v.length; i++)
            n[i] = v[i] instanceof Number ? new java.math.BigDecimal(v[i].toString()).stripTrailingZeros().toPlainString()
                                          : (v[i] == null ? null : v[i].toString());
        return n;
    }

    public String toString() {
        return Arrays.toString(values);
    }
}
