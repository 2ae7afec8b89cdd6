package com.sd.util.db;

import java.util.ArrayList;
import java.util.List;

/** One row of a query result, its columns from index 0. */
public class TableRecord {
    private final List<Object> values = new ArrayList<Object>();

    void add(Object value) {
        values.add(value);
    }

    public Object get(int columnIndex) {
        return values.get(columnIndex);
    }
}
