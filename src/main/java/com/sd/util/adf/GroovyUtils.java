package com.sd.util.adf;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import oracle.jbo.Row;
import oracle.jbo.ViewObject;

/** Groovy expressions over the rows of a view object; a row's attributes are the expression's variables. */
public class GroovyUtils {
    private final ViewObject vo;

    private GroovyUtils(ViewObject vo) {
        this.vo = vo;
    }

    public static GroovyUtils get(ViewObject vo) {
        return new GroovyUtils(vo);
    }

    private Row[] rows() {
        vo.setRangeSize(-1);
        return vo.getAllRowsInRange();
    }

    /** The rows for which the condition is true. */
    public List<Row> findAll(String condition) {
        Script script = new GroovyShell().parse(condition);
        List<Row> found = new ArrayList<Row>();
        for (final Row row : rows()) {
            script.setBinding(new Binding() {
                public Object getVariable(String name) {
                    return row.getAttribute(name);
                }
            });
            Object result = script.run();
            if (result instanceof Boolean ? (Boolean)result : result != null)
                found.add(row);
        }
        return found;
    }

    /** The sum of the attribute over all rows; null values count as nothing. */
    public BigDecimal sum(String attributeName) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Row row : rows()) {
            Object v = row.getAttribute(attributeName);
            if (v != null)
                sum = sum.add(new BigDecimal(v.toString()));
        }
        return sum;
    }
}
