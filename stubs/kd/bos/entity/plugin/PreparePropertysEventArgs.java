// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

public class PreparePropertysEventArgs {
    private final List<String> fieldKeys = new ArrayList<>();

    /** The fields the operation loads; a plug-in adds the ones it reads. */
    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
