// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A grouping under construction; finish() gives the distinct values of the grouped columns. */
public class GroupbyDataSet {
    private final DataSet source;
    private final String[] columns;

    GroupbyDataSet(DataSet source, String[] columns) {
        this.source = source;
        this.columns = columns;
    }

    public DataSet finish() {
        Map<List<Object>, Row> groups = new LinkedHashMap<>();
        for (Row row : source) {
            Row group = new Row();
            for (String column : columns) {
                group.values.put(column, row.get(column));
            }
            groups.putIfAbsent(new ArrayList<>(group.values.values()), group);
        }
        return new DataSet(new ArrayList<>(groups.values()));
    }
}
