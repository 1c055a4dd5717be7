// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/** The stand-in's own in-memory database: rows by entity number, then by id. */
public class DataStore {
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new HashMap<>();
    private static long lastId = 100000L;

    private static Map<Long, DynamicObject> table(String entityName) {
        return TABLES.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
    }

    /** Stores the row, giving it a new id when its id is null or 0; a stored id is replaced. */
    public static synchronized void save(DynamicObject row) {
        long id = row.getLong("id");
        if (id == 0) {
            id = ++lastId;
        }
        lastId = Math.max(lastId, id);
        row.set("id", id);
        table(row.getEntityName()).put(id, row);
    }

    public static synchronized DynamicObject find(String entityName, Object pk) {
        return pk == null ? null : table(entityName).get(Long.valueOf(pk.toString()));
    }

    /**
     * The rows that meet every non-null filter, sorted by orderBy ("a desc,b": ascending by
     * default, a reference by its id, an empty value lowest), cut to top when it is above 0.
     */
    public static synchronized DynamicObject[] query(String entityName, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : table(entityName).values()) {
            if (filters == null || Arrays.stream(filters).filter(Objects::nonNull).allMatch(filter -> filter.test(row))) {
                rows.add(row);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            Comparator<DynamicObject> order = (left, right) -> 0;
            for (String item : orderBy.split(",")) {
                String[] parts = item.trim().split("\\s+");
                Comparator<DynamicObject> byField = Comparator.comparing(row -> QFilter.values(row, parts[0]).get(0), DataStore::compareSortValues);
                order = order.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? byField.reversed() : byField);
            }
            rows.sort(order);
        }
        return (top > 0 ? rows.subList(0, Math.min(top, rows.size())) : rows).toArray(new DynamicObject[0]);
    }

    private static int compareSortValues(Object left, Object right) {
        boolean leftEmpty = left == null || left.toString().trim().isEmpty();
        boolean rightEmpty = right == null || right.toString().trim().isEmpty();
        if (leftEmpty || rightEmpty) {
            return Boolean.compare(!leftEmpty, !rightEmpty);
        }
        return QFilter.compare(left, right);
    }

    /** Removes the rows that meet every filter and returns how many. */
    public static synchronized int delete(String entityName, QFilter[] filters) {
        DynamicObject[] rows = query(entityName, filters, null, 0);
        for (DynamicObject row : rows) {
            table(entityName).remove(row.getLong("id"));
        }
        return rows.length;
    }

    /** Empties every table. */
    public static synchronized void clear() {
        TABLES.clear();
    }
}
