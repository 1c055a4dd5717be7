// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.bos.entity.datamodel.events;

import java.util.Map;

/** One imported row, before it is saved; references are JSON objects. */
public class BeforeImportDataEventArgs {
    private final Map<String, Object> sourceData;

    public BeforeImportDataEventArgs(Map<String, Object> sourceData) {
        this.sourceData = sourceData;
    }

    public Map<String, Object> getSourceData() {
        return sourceData;
    }
}
