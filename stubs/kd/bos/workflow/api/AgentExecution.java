// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.bos.workflow.api;

import java.util.Map;

/** The running workflow node the engine hands to a plug-in. */
public class AgentExecution {
    private final Long processInstanceId;
    private final String businessKey;
    private final String entityNumber;
    private final Map<String, Object> pluginParams;

    public AgentExecution(Long processInstanceId, String businessKey, String entityNumber, Map<String, Object> pluginParams) {
        this.processInstanceId = processInstanceId;
        this.businessKey = businessKey;
        this.entityNumber = entityNumber;
        this.pluginParams = pluginParams;
    }

    public Long getProcessInstanceId() {
        return processInstanceId;
    }

    /** The bill's id as text. */
    public String getBusinessKey() {
        return businessKey;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public Map<String, Object> getCurrentWFPluginParams() {
        return pluginParams;
    }
}
