/*
 * Checks that DeleteMatrixFlowPlugin.notify removes the yrpg_matrix_flow links of the process
 * named by the execution and leaves the links of other processes in place.
 */
package yrpg.wfs.matrix.plugin.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static yrpg.wfs.matrix.plugin.Rows.save;
import static yrpg.wfs.matrix.plugin.workflow.ApproveMatrixPluginTest.links;

import java.util.Collections;

import kd.bos.servicehelper.DataStore;
import kd.bos.workflow.api.AgentExecution;

import org.junit.jupiter.api.Test;

class DeleteMatrixFlowPluginTest {

    @Test
    void deletingAProcessDeletesOnlyItsMatrixLinks() {
        DataStore.clear();
        save("yrpg_matrix_flow", "yrpg_flowid", 1L, "yrpg_matrixid", 11L, "yrpg_type", "in");
        save("yrpg_matrix_flow", "yrpg_flowid", 1L, "yrpg_matrixid", 12L, "yrpg_type", "out");
        // Process 2 shares matrix 11 with process 1. Its link surviving shows that deletion goes
        // by process and not by matrix.
        save("yrpg_matrix_flow", "yrpg_flowid", 2L, "yrpg_matrixid", 11L, "yrpg_type", "in");

        // The first argument, 1L, is the process whose two links (in and out) should go.
        new DeleteMatrixFlowPlugin().notify(new AgentExecution(1L, "5", "er_dailyreimbursebill", Collections.<String, Object>emptyMap()));

        assertEquals(0, links(1L).length);
        assertEquals(1, links(2L).length);
    }
}
