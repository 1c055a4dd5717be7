// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.bos.servicehelper.botp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

/**
 * Tracks which bills a bill was pushed from. The stand-in reads the links from its own entity
 * bf_link (sourceentity, sourceid, targetentity, targetid), saved by whoever plays the push.
 */
public class BFTrackerServiceHelper {
    public static Map<String, HashSet<Long>> findSourceBills(String targetEntity, Long[] targetIds) {
        Map<String, HashSet<Long>> sources = new HashMap<>();
        QFilter[] filters = {new QFilter("targetentity", "=", targetEntity), new QFilter("targetid", "in", Arrays.asList(targetIds))};
        for (DynamicObject link : DataStore.query("bf_link", filters, null, 0)) {
            sources.computeIfAbsent(link.getString("sourceentity"), key -> new HashSet<>()).add(link.getLong("sourceid"));
        }
        return sources;
    }
}
