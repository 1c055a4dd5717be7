/*
 * Tests the operation plug-ins by raising onPreparePropertys and then
 * beforeExecuteOperationTransaction on a batch of bills. Each test then checks the fields the
 * plug-in asked for, the versions it wrote, or the exception it threw. The cases cover refusing a
 * delete while a linked workflow runs, refusing a post save under an existing name, and version
 * stamping for the company, group and out matrices. The store is emptied before each test.
 */
package yrpg.wfs.matrix.plugin.operate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static yrpg.wfs.matrix.plugin.Rows.row;
import static yrpg.wfs.matrix.plugin.Rows.save;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.DataStore;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OperatePluginsTest {

    @BeforeEach
    void emptyStore() {
        DataStore.clear();
    }

    /** Runs the operation's plug-in events in the platform's order; returns the fields it asked for. */
    private static List<String> operate(AbstractOperationServicePlugIn plugin, DynamicObject... bills) {
        // The same args object is kept so the field keys the plug-in added can be returned after
        // both events have run.
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        plugin.onPreparePropertys(prepare);
        plugin.beforeExecuteOperationTransaction(new BeforeOperationArgs(bills));
        return prepare.getFieldKeys();
    }

    @Test
    void deleteIsRefusedWhileALinkedWorkflowRuns() {
        // Linked points at the saved execution row. Finished points at process 424242, for which
        // no execution row exists, and unlinked has no link at all.
        DynamicObject running = save("wf_execution", "suspensionstate", "1");
        DynamicObject linked = save("yrpg_bmnspsqb", "yrpg_version", 1);
        DynamicObject finished = save("yrpg_bmnspsqb", "yrpg_version", 1);
        DynamicObject unlinked = save("yrpg_bmnspsqb", "yrpg_version", 1);
        save("yrpg_matrix_flow", "yrpg_flowid", running.getPkValue(), "yrpg_matrixid", linked.getPkValue(), "yrpg_type", "in");
        save("yrpg_matrix_flow", "yrpg_flowid", 424242L, "yrpg_matrixid", finished.getPkValue(), "yrpg_type", "in");
        CheckBeforeDeleteMatrixBillOpPlugin plugin = new CheckBeforeDeleteMatrixBillOpPlugin();

        // The batch is refused even though the linked bill comes second, after an unlinked one.
        // The batch of unlinked and finished bills passes without an exception.
        RuntimeException refused = assertThrows(RuntimeException.class, () -> operate(plugin, unlinked, linked));
        assertEquals("流程实例进行中不能删除", refused.getMessage());
        operate(plugin, unlinked, finished);
    }

    @Test
    void postSaveIsRefusedForAnExistingName() {
        save("yrpg_gwb", "number", "GW0001", "name", "Manager");
        MatrixGwOpPlugin plugin = new MatrixGwOpPlugin();

        // A new name and a bill with no name both pass.
        KDBizException refused = assertThrows(KDBizException.class, () -> operate(plugin, row("yrpg_gwb", "name", "Manager")));
        assertEquals("岗位表中已存在该条数据！", refused.getMessage());
        operate(plugin, row("yrpg_gwb", "name", "Clerk"));
        operate(plugin, row("yrpg_gwb"));
    }

    /** New bills get their company's highest audited version, or 1; saved bills keep theirs. */
    private static void checkCompanyVersionOnSave(AbstractOperationServicePlugIn plugin, String table) {
        // Company 1001 has audited versions 2 and 5 and an unaudited 8, and company 1002 has an
        // audited 7. The new 1001 bill expects 5, neither 8 nor 7, and company 1003, with no rows,
        // expects 1.
        DynamicObject company = save("bos_org", "number", "1001");
        DynamicObject otherCompany = save("bos_org", "number", "1002");
        save(table, "status", "C", "yrpg_version", 2, "yrpg_gs", company);
        save(table, "status", "C", "yrpg_version", 5, "yrpg_gs", company);
        save(table, "status", "A", "yrpg_version", 8, "yrpg_gs", company);
        save(table, "status", "C", "yrpg_version", 7, "yrpg_gs", otherCompany);
        DynamicObject newBill = row(table, "yrpg_gs", company);
        DynamicObject firstOfCompany = row(table, "yrpg_gs", save("bos_org", "number", "1003"));
        DynamicObject savedBill = save(table, "yrpg_version", 3, "yrpg_gs", company);

        List<String> fields = operate(plugin, newBill, firstOfCompany, savedBill);

        // The plug-in must ask for both fields it reads or writes, the version and the company.
        assertTrue(fields.contains("yrpg_version") && fields.contains("yrpg_gs"));
        assertEquals(5, newBill.get("yrpg_version"));
        assertEquals(1, firstOfCompany.get("yrpg_version"));
        assertEquals(3, savedBill.get("yrpg_version"));
    }

    @Test
    void companyMatrixSaveStampsTheCompanysAuditedVersion() {
        checkCompanyVersionOnSave(new MatrixImportOpPlugin(), "yrpg_bmnspsqb");
    }

    @Test
    void groupMatrixSaveStampsTheCompanysAuditedVersion() {
        checkCompanyVersionOnSave(new MatrixJiTuanImportOpPlugin(), "yrpg_bmnspsqb_jituan");
    }

    @Test
    void outMatrixSaveStampsTheHighestAuditedVersionOfAllCompanies() {
        // On an empty table the first bill expects 1. Later, audited 7 (company 1002), audited 4
        // (no company) and unaudited 9 give a company-1001 bill 7, so the out matrix takes the
        // highest audited version of every company together. The saved bill keeps its 3.
        MatrixOutImportOpPlugin plugin = new MatrixOutImportOpPlugin();
        DynamicObject first = row("yrpg_bmnspsqb_out");
        assertTrue(operate(plugin, first).contains("yrpg_version"));
        assertEquals(1, first.get("yrpg_version"));

        save("yrpg_bmnspsqb_out", "status", "C", "yrpg_version", 7, "yrpg_gs", save("bos_org", "number", "1002"));
        save("yrpg_bmnspsqb_out", "status", "C", "yrpg_version", 4);
        save("yrpg_bmnspsqb_out", "status", "A", "yrpg_version", 9);
        DynamicObject newBill = row("yrpg_bmnspsqb_out", "yrpg_gs", save("bos_org", "number", "1001"));
        DynamicObject savedBill = save("yrpg_bmnspsqb_out", "yrpg_version", 3);
        operate(plugin, newBill, savedBill);
        assertEquals(7, newBill.get("yrpg_version"));
        assertEquals(3, savedBill.get("yrpg_version"));
    }
}
