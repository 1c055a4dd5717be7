// Plays the platform's part, which can't be had here: it saves data into the stand-in store in
// stubs/ and calls the plug-ins at the events the platform would. It computes nothing itself.
package yrpg.wfs.matrix.example;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import yrpg.wfs.matrix.plugin.operate.MatrixImportOpPlugin;
import yrpg.wfs.matrix.plugin.workflow.ApproveMatrixPlugin;
import yrpg.wfs.matrix.plugin.workflow.DeleteMatrixFlowPlugin;

/**
 * Runs three steps in order against one shared store. It stamps a version on a new matrix bill,
 * resolves the approvers of one reimbursement node by node, and then deletes the process whose
 * matrix links those lookups recorded. Each step reads rows that earlier lines saved.
 */
public class MatrixExample {

    public static void main(String[] args) {
        // Setting the root logger to WARNING keeps informational log lines out of the printed
        // results.
        Logger.getLogger("").setLevel(Level.WARNING);

        // These rows are saved first because the matrix rows and the bill below hold these same
        // objects as references.
        DynamicObject company = save("bos_org", "number", "1001", "name", "Example Co.");
        DynamicObject department = save("bos_adminorg", "number", "1001.01", "name", "Finance");
        DynamicObject costCenter = save("bos_costcenter", "number", "CC01", "name", "Finance costs");
        DynamicObject expenseItem = save("er_expenseitemedit", "number", "EXP001", "name", "Office supplies");
        DynamicObject creator = save("bos_user", "number", "U0", "name", "Clerk");
        String[] posts = {"GW0001", "GW0002", "GW0003"};
        DynamicObject[] postRows = new DynamicObject[posts.length];
        // Each post gets its own approver and an enabled, audited person-post row in the Finance
        // department, so GW0001 maps to U1, GW0002 to U2 and GW0003 to U3.
        for (int i = 0; i < posts.length; i++) {
            postRows[i] = save("yrpg_gwb", "number", posts[i], "name", "Post " + posts[i]);
            DynamicObject approver = save("bos_user", "number", "U" + (i + 1), "name", "Approver " + (i + 1));
            save("yrpg_rgb", "yrpg_gw", postRows[i], "yrpg_depart", department, "yrpg_user", approver,
                    "enable", "1", "status", "C");
        }
        // The checkitem is numbered after the bill entity and names, for each matrix field, the
        // bill field that holds its value.
        DynamicObject checkItem = save("yrpg_matrix_checkitem", "number", "er_dailyreimbursebill",
                "yrpg_company", "company", "yrpg_depart", "costdept", "yrpg_expenseitem", "expenseitem",
                "yrpg_amount", "amount", "yrpg_costcenter", "costcenter");
        // Both rows are audited, enabled version 2 rows for the company and department. The
        // "[0,1000]" row gets null at yrpg_s3 because its range starts with "[", so only the
        // "(1000,∞)" row names all three posts.
        for (String range : new String[]{"[0,1000]", "(1000,∞)"}) {
            DynamicObject matrix = save("yrpg_bmnspsqb", "status", "C", "enable", "1", "yrpg_version", 2,
                    "yrpg_gs", company, "yrpg_bm", department, "yrpg_jefw", range,
                    "yrpg_s1", postRows[0], "yrpg_s2", postRows[1], "yrpg_s3", range.startsWith("[") ? null : postRows[2]);
            // Listing the checkitem in yrpg_billtype ties each row to er_dailyreimbursebill bills.
            DynamicObject billType = new DynamicObject("yrpg_billtype");
            billType.set("fbasedataid", checkItem);
            matrix.getDynamicObjectCollection("yrpg_billtype").add(billType);
        }

        // 1. Saving a new matrix bill: the operation's plug-in stamps its version.
        DynamicObject newMatrix = BusinessDataServiceHelper.newDynamicObject("yrpg_bmnspsqb");
        newMatrix.set("yrpg_gs", company);
        newMatrix.set("status", "A");
        // Both plug-in events run before the save, so the version the plug-in sets is the one
        // stored.
        MatrixImportOpPlugin importOp = new MatrixImportOpPlugin();
        importOp.onPreparePropertys(new PreparePropertysEventArgs());
        importOp.beforeExecuteOperationTransaction(new BeforeOperationArgs(new DynamicObject[]{newMatrix}));
        SaveServiceHelper.save(new DynamicObject[]{newMatrix});
        // Under the rule OperatePluginsTest checks, the company's highest audited version is 2, so
        // this prints 2.
        System.out.println("New matrix bill version: " + newMatrix.getInt("yrpg_version"));

        // 2. A reimbursement of 2500 enters its workflow; each node asks the plug-in for approvers.
        DynamicObject bill = save("er_dailyreimbursebill", "company", company, "costdept", department,
                "expenseitem", expenseItem, "costcenter", costCenter, "amount", new BigDecimal("2500"), "creator", creator);
        // The amount 2500 falls in "(1000,∞)", so the three-post row applies. The three node
        // lookups share one process id, so they belong to one process.
        Long processId = 9001L;
        ApproveMatrixPlugin approve = new ApproveMatrixPlugin();
        // Node flags s1, s2 and s3 read columns yrpg_s1 to yrpg_s3. Creator U0 holds no post, so
        // the expected output is Approver 1, 2 and 3 in turn.
        for (String node : new String[]{"s1", "s2", "s3"}) {
            AgentExecution execution = new AgentExecution(processId, bill.getPkValue().toString(), "er_dailyreimbursebill",
                    Collections.<String, Object>singletonMap("flag", node));
            StringBuilder approvers = new StringBuilder();
            for (Long userId : approve.calcUserIds(execution)) {
                // Each returned id is loaded back as a bos_user row only to print its name next to
                // it.
                approvers.append(" ").append(userId).append(" (").append(BusinessDataServiceHelper.loadSingle(userId, "bos_user").getString("name")).append(")");
            }
            System.out.println("Node " + node + " approvers:" + approvers);
        }
        // Links are selected by process id. The three lookups are expected to leave a single link
        // of type "in".
        QFilter[] processLinks = {new QFilter("yrpg_flowid", "=", processId)};
        for (DynamicObject link : BusinessDataServiceHelper.load("yrpg_matrix_flow", "yrpg_flowid,yrpg_matrixid", processLinks)) {
            System.out.println("Recorded link: process " + link.getLong("yrpg_flowid") + " -> matrix row "
                    + link.getLong("yrpg_matrixid") + " (" + link.getString("yrpg_type") + ")");
        }

        // 3. The process is deleted.
        int before = BusinessDataServiceHelper.load("yrpg_matrix_flow", "id", processLinks).length;
        // The link count is taken before and after this call, so the difference printed is the
        // number of links removed for process 9001.
        new DeleteMatrixFlowPlugin().notify(new AgentExecution(processId, bill.getPkValue().toString(), "er_dailyreimbursebill",
                Collections.<String, Object>emptyMap()));
        int after = BusinessDataServiceHelper.load("yrpg_matrix_flow", "id", processLinks).length;
        System.out.println("Process deleted: " + (before - after) + " link(s) deleted");
    }

    /**
     * Arguments alternate name and value. An odd count throws ArrayIndexOutOfBoundsException, and
     * a name that is not a String throws ClassCastException. The saved row is returned so later
     * rows can reference it.
     */
    private static DynamicObject save(String entityName, Object... properties) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entityName);
        for (int i = 0; i < properties.length; i += 2) {
            row.set((String) properties[i], properties[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }
}
