/*
 * Blocks deletion of matrix bills that are still tied to a running workflow. For each bill being
 * deleted it finds the linked flow ids in yrpg_matrix_flow by the bill id. It then loads
 * wf_execution rows with those ids, and any row found raises an exception before the delete
 * transaction runs.
 */
package yrpg.wfs.matrix.plugin.operate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.plugin.Plugin;

public class CheckBeforeDeleteMatrixBillOpPlugin extends AbstractOperationServicePlugIn implements Plugin {
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        DynamicObject[] bills = e.getDataEntities();
        for (DynamicObject bill : bills){
            String matrixId = bill.getString("id");//申请单ID
            QFilter filter = new QFilter("yrpg_matrixid","=",matrixId);
            // The link table can hold zero or more flow ids per bill, and a bill with no links
            // passes the check.
            DynamicObject[] compareBills = BusinessDataServiceHelper.load("yrpg_matrix_flow","yrpg_matrixid,yrpg_flowid",new QFilter[]{filter});
            for (DynamicObject compareBill : compareBills){//根据中间表获取流程实例
                long flowId = compareBill.getLong("yrpg_flowid");
                QFilter filter1 = new QFilter("id","=",flowId);
                DynamicObject [] flowBills = BusinessDataServiceHelper.load(
                        "wf_execution",
                        "id,suspensionstate",new QFilter[]{filter1});
                // The throw exits at the first live execution found, so remaining links and bills
                // are not examined.
                if(flowBills != null && flowBills.length > 0){
                    throw new RuntimeException("流程实例进行中不能删除");
                }
            }
        }
    }
}
