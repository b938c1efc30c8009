/*
 * Host stand-in: a filter matched in memory against rows of the store. A path is read as
 * DynamicObject.get reads it and passes through entry rows (any row may match); numbers compare by
 * value, a reference by its id, and an unset value equals false, 0 or "". Operators: =, !=, in.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] { this };
    }

    public static boolean matches(DynamicObject row, QFilter[] filters) {
        return filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(row));
    }

    public boolean test(DynamicObject row) {
        List<Object> found = new ArrayList<>();
        collect(row, property, found);
        boolean hit = found.stream().anyMatch(this::compare);
        return ("!=".equals(cp) ? !hit : hit) && ands.stream().allMatch(f -> f.test(row));
    }

    private boolean compare(Object actual) {
        if ("in".equals(cp)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            return values.stream().anyMatch(v -> same(actual, v));
        }
        return same(actual, value);
    }

    private static void collect(Object current, String path, List<Object> found) {
        if (current instanceof Collection) {
            ((Collection<?>) current).forEach(item -> collect(item, path, found));
            if (((Collection<?>) current).isEmpty()) {
                found.add(null);
            }
            return;
        }
        if (!(current instanceof DynamicObject)) {
            found.add(null);
            return;
        }
        DynamicObject row = (DynamicObject) current;
        int dot = path.indexOf('.');
        if (dot > 0 && row.get(path.substring(0, dot)) instanceof Collection) {
            collect(row.get(path.substring(0, dot)), path.substring(dot + 1), found);
        } else {
            found.add(row.get(path));
        }
    }

    static boolean same(Object actual, Object expected) {
        Object a = normalize(actual);
        Object b = normalize(expected);
        if (a == null || b == null) {
            Object other = a == null ? b : a;
            return other == null || Boolean.FALSE.equals(other) || BigDecimal.ZERO.compareTo(asNumber(other, BigDecimal.ONE)) == 0
                    || "".equals(other);
        }
        if (a instanceof BigDecimal || b instanceof BigDecimal) {
            BigDecimal x = asNumber(a, null);
            BigDecimal y = asNumber(b, null);
            return x != null && y != null && x.compareTo(y) == 0;
        }
        return a.toString().equals(b.toString());
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value instanceof Number ? new BigDecimal(value.toString()) : value;
    }

    private static BigDecimal asNumber(Object value, BigDecimal fallback) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        try {
            return new BigDecimal(value.toString());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
