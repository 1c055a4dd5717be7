// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.bos.workflow.engine.extitf;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.api.AgentExecution;

public interface IWorkflowPlugin {
    /** The user ids that handle the node. */
    default List<Long> calcUserIds(AgentExecution execution) {
        return new ArrayList<>();
    }

    /** Called on the event the plug-in is bound to. */
    default void notify(AgentExecution execution) {
    }
}
