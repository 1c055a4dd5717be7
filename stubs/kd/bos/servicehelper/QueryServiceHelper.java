// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    /** The rows load would give, as a DataSet of the listed fields ("path as alias" names one). */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBy) {
        String[] fields = selectFields.split(",");
        String[] paths = new String[fields.length];
        String[] columns = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            String[] parts = fields[i].trim().split("(?i)\\s+as\\s+");
            paths[i] = parts[0];
            columns[i] = parts[parts.length - 1];
        }
        List<Object[]> values = new ArrayList<>();
        for (DynamicObject row : DataStore.query(entityName, filters, orderBy, 0)) {
            Object[] rowValues = new Object[paths.length];
            for (int i = 0; i < paths.length; i++) {
                rowValues[i] = QFilter.values(row, paths[i]).get(0);
            }
            values.add(rowValues);
        }
        return DataSet.of(columns, values);
    }
}
