/*
 * On each workflow notify call, deletes the yrpg_matrix_flow rows whose yrpg_flowid equals the
 * current process instance id, logging the id before the delete and the deleted count after it.
 */
package yrpg.wfs.matrix.plugin.workflow;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

//删除流程时，删除相关的矩阵表数据
public class DeleteMatrixFlowPlugin implements IWorkflowPlugin {

    private static Log logger = LogFactory.getLog(DeleteMatrixFlowPlugin.class);

    @Override
    public void notify(AgentExecution agentExecution) {
        IWorkflowPlugin.super.notify(agentExecution);
        Long flowId = agentExecution.getProcessInstanceId();
        logger.info("删除；流程实例：" + flowId);
        // The Long id is turned into text before filtering, so instance 123 is matched as the
        // string "123".
        int delNum = DeleteServiceHelper.delete("yrpg_matrix_flow",new QFilter[]{
                new QFilter("yrpg_flowid","=",flowId + "")
        });
        logger.info("删除数量：" + delNum);

    }
}
