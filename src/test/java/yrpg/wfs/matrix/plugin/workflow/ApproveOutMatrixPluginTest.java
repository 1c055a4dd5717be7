/*
 * Tests ApproveOutMatrixPlugin.calcUserIds against yrpg_bmnspsqb_out matrix rows, post holders and
 * bills saved before each test. For a workflow node, the expected result is the ids of the users
 * who hold that node's post in the matched row. Once a row is matched for a process, later nodes
 * of that process are expected to read the same row. assertOnlyLink checks that the process is
 * linked to just that row, with type "out".
 */
package yrpg.wfs.matrix.plugin.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static yrpg.wfs.matrix.plugin.Rows.row;
import static yrpg.wfs.matrix.plugin.Rows.save;
import static yrpg.wfs.matrix.plugin.workflow.ApproveMatrixPluginTest.assertOnlyLink;
import static yrpg.wfs.matrix.plugin.workflow.ApproveMatrixPluginTest.checkItem;
import static yrpg.wfs.matrix.plugin.workflow.ApproveMatrixPluginTest.holder;
import static yrpg.wfs.matrix.plugin.workflow.ApproveMatrixPluginTest.ids;
import static yrpg.wfs.matrix.plugin.workflow.ApproveMatrixPluginTest.matrix;
import static yrpg.wfs.matrix.plugin.workflow.ApproveMatrixPluginTest.node;
import static yrpg.wfs.matrix.plugin.workflow.ApproveMatrixPluginTest.user;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.DataStore;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ApproveOutMatrixPluginTest {

    /**
     * The only bill type in billTypes, so a bill of any other type matches no row.
     */
    private static final String DAILY = "er_dailyreimbursebill";

    /**
     * JUnit 5 creates a new test instance for each test method by default, so this plugin and the
     * fields below start fresh every time.
     */
    private final ApproveOutMatrixPlugin plugin = new ApproveOutMatrixPlugin();
    private DynamicObject company;
    private DynamicObject costCenter;
    private DynamicObject accountant;
    private DynamicObject treasurer;
    private DynamicObject financePost;
    private DynamicObject treasuryPost;
    private List<DynamicObject> billTypes;

    /**
     * Every bill gets amount 100, department D1, expense item EXP001, the shared cost center and
     * creator "clerk". An amount of 100 lies inside the "[0,∞)" range that every matrix row here
     * uses.
     */
    private DynamicObject bill(String billType, DynamicObject company) {
        return save(billType, "company", company, "costdept", save("bos_adminorg", "number", "D1"),
                "expenseitem", save("er_expenseitemedit", "number", "EXP001"), "amount", new BigDecimal("100"),
                "costcenter", costCenter, "creator", user("clerk"));
    }

    @BeforeEach
    void saveMatrixData() {
        // Runs first, so each test sees only the rows saved below and its own rows.
        DataStore.clear();
        company = save("bos_org", "number", "1001");
        costCenter = save("bos_costcenter", "number", "CC1");
        accountant = user("accountant");
        treasurer = user("treasurer");
        financePost = save("yrpg_gwb", "number", "GW0005");
        treasuryPost = save("yrpg_gwb", "number", "GW0006");
        // Four holders are set up, and three of them hold financePost. The assertion that s1 gives
        // only the accountant shows two things: a holder in company 1002 is left out for a bill of
        // company 1001, and so is a holder tied to department D9 for a bill of department D1.
        holder("yrpg_rgb", accountant, financePost, null, "yrpg_gs", company);
        holder("yrpg_rgb", user("otherCompanysAccountant"), financePost, null, "yrpg_gs", save("bos_org", "number", "1002"));
        holder("yrpg_rgb", user("departmentAccountant"), financePost, save("bos_adminorg", "number", "D9"));
        holder("yrpg_rgb", treasurer, treasuryPost, null);
        billTypes = Collections.singletonList(checkItem(DAILY, "costdept", "amount"));
    }

    @Test
    void outMatrixGivesEachNodesHoldersFromTheRecordedMatrixRow() {
        // Row 1 puts financePost at the first node and treasuryPost at the second.
        DynamicObject matrix = matrix("yrpg_bmnspsqb_out", 1, company, "[0,∞)", billTypes, financePost, treasuryPost);
        DynamicObject bill = bill(DAILY, company);

        assertEquals(ids(accountant), plugin.calcUserIds(node(1L, bill, "s1")));
        // This later row would give the accountant at s2. The expected treasurer shows that s2
        // still reads the row recorded at s1.
        matrix("yrpg_bmnspsqb_out", 2, company, "[0,∞)", billTypes, financePost, financePost);
        assertEquals(ids(treasurer), plugin.calcUserIds(node(1L, bill, "s2")));
        assertOnlyLink(1L, matrix, "out");
    }

    @Test
    void theCostCentersOwnRowComesBeforeTheGenericRow() {
        DynamicObject controller = user("controller");
        DynamicObject controlPost = save("yrpg_gwb", "number", "GW0007");
        holder("yrpg_rgb", controller, controlPost, null);
        matrix("yrpg_bmnspsqb_out", 1, company, "[0,∞)", billTypes, financePost);
        // Both rows would match the bill, but this one names the bill's cost center. The expected
        // controller shows that it wins over the generic row with financePost.
        matrix("yrpg_bmnspsqb_out", 1, company, "[0,∞)", billTypes, controlPost).set("yrpg_costcenter", costCenter);

        assertEquals(ids(controller), plugin.calcUserIds(node(1L, bill(DAILY, company), "s1")));
    }

    @Test
    void aBillWithNoContractMatchesTheNonContractRowWhoseEmptyExpenseItemIsAWildcard() {
        DynamicObject publicType = checkItem("er_publicreimbursebill", "costdept", "amount");
        DynamicObject contractRow = matrix("yrpg_bmnspsqb_out", 1, company, "[0,∞)", Collections.singletonList(publicType), treasuryPost);
        // The bill helper sets no contract, so only the row with yrpg_hetong "0" should match,
        // giving financePost's accountant and not the treasurer. Both rows have yrpg_fyxm2 0, yet
        // the bill's EXP001 still matches.
        contractRow.set("yrpg_hetong", "1");
        contractRow.set("yrpg_fyxm2", 0L);
        DynamicObject otherRow = matrix("yrpg_bmnspsqb_out", 1, company, "[0,∞)", Collections.singletonList(publicType), financePost);
        otherRow.set("yrpg_hetong", "0");
        otherRow.set("yrpg_fyxm2", 0L);
        assertEquals(ids(accountant), plugin.calcUserIds(node(1L, bill("er_publicreimbursebill", company), "s1")));

        // The same with the amount read from each entry row.
        publicType.set("yrpg_amount", "expenseentryentity.amount");
        DynamicObject entryBill = bill("er_publicreimbursebill", company);
        entryBill.getDynamicObjectCollection("expenseentryentity").add(row("expenseentryentity", "amount", new BigDecimal("100")));
        assertEquals(ids(accountant), plugin.calcUserIds(node(2L, entryBill, "s1")));
    }

    @Test
    void anEmptyFirstPostRecordsTheRowWithoutApproversAndNoRowIsAnError() {
        // With no first post, s1 yields no users, yet the row is still recorded. s2 then gives the
        // treasurer from treasuryPost.
        DynamicObject matrix = matrix("yrpg_bmnspsqb_out", 1, company, "[0,∞)", billTypes, null, treasuryPost);
        DynamicObject bill = bill(DAILY, company);
        assertEquals(ids(), plugin.calcUserIds(node(1L, bill, "s1")));
        assertOnlyLink(1L, matrix, "out");
        assertEquals(ids(treasurer), plugin.calcUserIds(node(1L, bill, "s2")));

        // Company 3001 has no matrix rows, so a bill of a checked type fails with this business
        // error.
        KDBizException refused = assertThrows(KDBizException.class,
                () -> plugin.calcUserIds(node(2L, bill(DAILY, save("bos_org", "number", "3001")), "s1")));
        assertEquals("未找到对应的部门外审批矩阵数据!", refused.getMessage());
        // A bill type that no check item names gives an empty result instead of the error.
        assertEquals(ids(), plugin.calcUserIds(node(3L, save("er_otherbill"), "s1")));
    }
}
