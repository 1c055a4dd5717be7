package yrpg.wfs.matrix.plugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** Test data: rows built from name/value pairs, saved into the stand-in store as the platform would. */
public final class Rows {

    private Rows() {
    }

    /** An unsaved row, such as an entry row. */
    public static DynamicObject row(String entityName, Object... properties) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entityName);
        for (int i = 0; i < properties.length; i += 2) {
            row.set((String) properties[i], properties[i + 1]);
        }
        return row;
    }

    public static DynamicObject save(String entityName, Object... properties) {
        DynamicObject row = row(entityName, properties);
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }
}
