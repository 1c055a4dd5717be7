// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.DataEntityProperty;

public class PropertyChangedArgs {
    private final DataEntityProperty property;

    public PropertyChangedArgs(String propertyName) {
        this.property = new DataEntityProperty(propertyName);
    }

    public DataEntityProperty getProperty() {
        return property;
    }
}
