// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.bos.algo;

import java.util.LinkedHashMap;
import java.util.Map;

/** One row of a DataSet: values by column name. */
public class Row {
    final Map<String, Object> values = new LinkedHashMap<>();

    public Object get(String column) {
        return values.get(column);
    }

    public String getString(String column) {
        Object value = get(column);
        return value == null ? null : value.toString();
    }
}
