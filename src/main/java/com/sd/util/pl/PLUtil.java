package com.sd.util.pl;

/** Null replacements as in PL/SQL's NVL. */
public class PLUtil {
    private PLUtil() {
    }

    public static int nvl(Integer value, int defaultValue) {
        return value == null ? defaultValue : value;
    }

    /** The value, or "" for null. */
    public static Object nvl(Object value) {
        return value == null ? "" : value;
    }
}
