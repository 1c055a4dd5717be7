// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

/** The bill a form shows. */
public class DataModel {
    private final DynamicObject dataEntity;

    public DataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity(boolean includeEntries) {
        return dataEntity;
    }

    public Object getValue(String key) {
        return dataEntity.get(key);
    }
}
