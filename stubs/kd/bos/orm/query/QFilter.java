// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A condition on a property path such as "a.b.c": each step walks a reference, and a step into a
 * collection matches when any of its rows matches. Numbers compare as numbers, other values as
 * text, and a comparison with a missing value is false, as in SQL.
 */
public class QFilter {
    private static final String IS_NULL = "is null";
    private static final String EMPTY = "empty";

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> alternatives = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
        if ("in".equals(this.cp) && !(value instanceof Collection)) {
            throw new IllegalArgumentException("in needs a collection of values: " + property);
        }
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, IS_NULL, null);
    }

    /** Missing, blank text or 0. */
    public static QFilter emptyOrNotExists(String property) {
        return new QFilter(property, EMPTY, null);
    }

    public QFilter or(QFilter filter) {
        alternatives.add(filter);
        return this;
    }

    /** Whether the row meets this condition or one of its alternatives. */
    public boolean test(DynamicObject row) {
        for (Object found : values(row, property)) {
            if (matches(found)) {
                return true;
            }
        }
        return alternatives.stream().anyMatch(filter -> filter.test(row));
    }

    private boolean matches(Object found) {
        switch (cp) {
            case IS_NULL:
                return found == null;
            case EMPTY:
                return found == null || found.toString().trim().isEmpty()
                        || found instanceof Number && new BigDecimal(found.toString()).signum() == 0;
            case "in":
                return found != null && ((Collection<?>) value).stream().anyMatch(item -> item != null && compare(found, item) == 0);
            case "like":
                return found != null && value != null
                        && found.toString().matches(("\\Q" + value + "\\E").replace("%", "\\E.*\\Q"));
            default:
                if (found == null || value == null) {
                    return false;
                }
                int order = compare(found, value);
                switch (cp) {
                    case "=":
                        return order == 0;
                    case "!=":
                        return order != 0;
                    case "<=":
                        return order <= 0;
                    default:
                        throw new UnsupportedOperationException(cp);
                }
        }
    }

    /** The values a path reaches from a row (a reference as its id); one null when none. */
    public static List<Object> values(DynamicObject row, String path) {
        List<Object> current = new ArrayList<>();
        current.add(row);
        for (String step : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object item : current) {
                Object value = item instanceof DynamicObject ? ((DynamicObject) item).get(step) : null;
                if (value instanceof Collection) {
                    next.addAll((Collection<?>) value);
                } else {
                    next.add(value);
                }
            }
            current = next;
        }
        List<Object> found = new ArrayList<>();
        for (Object item : current) {
            found.add(item instanceof DynamicObject ? ((DynamicObject) item).getPkValue() : item);
        }
        if (found.isEmpty()) {
            found.add(null);
        }
        return found;
    }

    /** Orders two present values: as numbers when both are numbers, otherwise as text. */
    public static int compare(Object left, Object right) {
        BigDecimal leftNumber = number(left);
        BigDecimal rightNumber = number(right);
        if (leftNumber != null && rightNumber != null) {
            return leftNumber.compareTo(rightNumber);
        }
        return left.toString().compareTo(right.toString());
    }

    private static BigDecimal number(Object value) {
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (alternatives.isEmpty() ? "" : " or " + alternatives);
    }
}
