/*
 * Tests how ApproveMatrixPlugin finds the approvers of a workflow node for expense bills. Each
 * test saves a bill, calls calcUserIds for a node flag under a process id, and checks the user ids
 * returned and the matrix rows recorded in yrpg_matrix_flow. Before each test the store is emptied
 * and company 1001 gets one audited, enabled matrix row version 1. That row puts posts GW0001 to
 * GW0003, held in department D1 by head, reviewer and director, into nodes s1 to s3, and lists
 * checkitems for three bill types. The tests then vary the field mapping, creator, company,
 * contract source, versions and amount ranges.
 */
package yrpg.wfs.matrix.plugin.workflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static yrpg.wfs.matrix.plugin.Rows.row;
import static yrpg.wfs.matrix.plugin.Rows.save;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BiPredicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.workflow.api.AgentExecution;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ApproveMatrixPluginTest {

    private static final String DAILY = "er_dailyreimbursebill";

    private final ApproveMatrixPlugin plugin = new ApproveMatrixPlugin();
    private DynamicObject company;
    private DynamicObject department;
    private DynamicObject costCenter;
    private DynamicObject expenseItem;
    private DynamicObject clerk;
    private DynamicObject head;
    private DynamicObject reviewer;
    private DynamicObject director;
    private DynamicObject[] posts;
    private final List<DynamicObject> checkItems = new ArrayList<>();
    private DynamicObject matrix;

    static DynamicObject user(String number) {
        return save("bos_user", "number", number);
    }

    /**
     * Saves an enabled, audited person-post row, then sets any extra name/value pairs on it.
     */
    static void holder(String table, DynamicObject user, DynamicObject post, DynamicObject department, Object... more) {
        DynamicObject holder = save(table, "yrpg_user", user, "yrpg_gw", post, "yrpg_depart", department, "enable", "1", "status", "C");
        for (int i = 0; i < more.length; i += 2) {
            holder.set((String) more[i], more[i + 1]);
        }
    }

    /** A checkitem mapping the bill type's company, department, expense item, amount and cost center fields. */
    static DynamicObject checkItem(String billType, String departmentField, String amountField) {
        // Company, expense item and cost center are read from the bill fields of the same names.
        // The department and amount fields vary, and a dotted name such as
        // "expenseentryentity.costdept" points into entry rows.
        return save("yrpg_matrix_checkitem", "number", billType, "yrpg_company", "company", "yrpg_depart", departmentField,
                "yrpg_expenseitem", "expenseitem", "yrpg_amount", amountField, "yrpg_costcenter", "costcenter");
    }

    /** An audited, enabled matrix row for the given bill types, with posts in yrpg_s1, yrpg_s2, ... */
    static DynamicObject matrix(String table, int version, DynamicObject company, String range, List<DynamicObject> billTypes,
                                DynamicObject... nodePosts) {
        // Posts fill yrpg_s1, yrpg_s2 and so on in argument order, so node flag "s2" reads the
        // second post given. Each bill type is added to the yrpg_billtype collection through
        // fbasedataid.
        DynamicObject row = save(table, "status", "C", "enable", "1", "yrpg_version", version, "yrpg_gs", company, "yrpg_jefw", range);
        for (int i = 0; i < nodePosts.length; i++) {
            row.set("yrpg_s" + (i + 1), nodePosts[i]);
        }
        for (DynamicObject billType : billTypes) {
            row.getDynamicObjectCollection("yrpg_billtype").add(row("yrpg_billtype", "fbasedataid", billType));
        }
        return row;
    }

    /**
     * The order of the given rows is kept, so assertions also check the order of the returned ids.
     */
    static List<Long> ids(DynamicObject... rows) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject row : rows) {
            ids.add((Long) row.getPkValue());
        }
        return ids;
    }

    /**
     * The execution carries the process id, the bill's key as text, its entity name and a "flag"
     * variable naming the node.
     */
    static AgentExecution node(long processId, DynamicObject bill, String flag) {
        return new AgentExecution(processId, bill.getPkValue().toString(), bill.getEntityName(), Collections.<String, Object>singletonMap("flag", flag));
    }

    static DynamicObject[] links(long processId) {
        return BusinessDataServiceHelper.load("yrpg_matrix_flow", "yrpg_matrixid,yrpg_type", new QFilter[]{new QFilter("yrpg_flowid", "=", processId)});
    }

    /** The process has recorded exactly one matrix row, the given one, with the given type. */
    static void assertOnlyLink(long processId, DynamicObject matrix, String type) {
        DynamicObject[] links = links(processId);
        assertEquals(1, links.length);
        assertEquals(matrix.getPkValue(), links[0].getLong("yrpg_matrixid"));
        assertEquals(type, links[0].getString("yrpg_type"));
    }

    /**
     * Every bill defaults to amount 100 and creator clerk, who holds no post. Extra pairs are set
     * after the save and override these.
     */
    private DynamicObject bill(String billType, DynamicObject company, DynamicObject department, Object... more) {
        DynamicObject bill = save(billType, "company", company, "costdept", department, "expenseitem", expenseItem,
                "amount", new BigDecimal("100"), "costcenter", costCenter, "creator", clerk);
        for (int i = 0; i < more.length; i += 2) {
            bill.set((String) more[i], more[i + 1]);
        }
        return bill;
    }

    @BeforeEach
    void saveMatrixData() {
        DataStore.clear();
        company = save("bos_org", "number", "1001");
        department = save("bos_adminorg", "number", "D1");
        costCenter = save("bos_costcenter", "number", "CC1");
        expenseItem = save("er_expenseitemedit", "number", "EXP001");
        clerk = user("clerk");
        head = user("head");
        reviewer = user("reviewer");
        director = user("director");
        posts = new DynamicObject[]{save("yrpg_gwb", "number", "GW0001"), save("yrpg_gwb", "number", "GW0002"), save("yrpg_gwb", "number", "GW0003")};
        holder("yrpg_rgb", head, posts[0], department);
        holder("yrpg_rgb", reviewer, posts[1], department);
        holder("yrpg_rgb", director, posts[2], department);
        checkItems.add(checkItem(DAILY, "costdept", "amount"));
        checkItems.add(checkItem("er_tripreqbill", "costdept", "amount"));
        checkItems.add(checkItem("er_tripreimbursebill", "expenseentryentity.costdept", "expenseentryentity.amount"));
        matrix = matrix("yrpg_bmnspsqb", 1, company, "[0,∞)", checkItems, posts);
    }

    @Test
    void headerMappingGivesEachNodesHoldersAndRecordsTheMatrixRowOnce() {
        // This row's range "[0,50)" excludes the amount 100. Its posts are all GW0003, so if it
        // were used, s1 would wrongly yield director.
        DynamicObject tooSmall = matrix("yrpg_bmnspsqb", 1, company, "[0,50)", checkItems, posts[2], posts[2], posts[2]);
        // With a cost center this row sorts first; its amount range turns the bill away.
        tooSmall.set("yrpg_costcenter", costCenter);
        DynamicObject bill = bill(DAILY, company, department);

        // Each node yields the holder of the post in its column. Three calls under process 1 still
        // leave a single link of type "in".
        assertEquals(ids(head), plugin.calcUserIds(node(1L, bill, "s1")));
        assertEquals(ids(reviewer), plugin.calcUserIds(node(1L, bill, "s2")));
        assertEquals(ids(director), plugin.calcUserIds(node(1L, bill, "s3")));
        assertOnlyLink(1L, matrix, "in");
    }

    @Test
    void creatorsOwnPostSkipsTheNodesUpToItAndASharedPostGoesToTheOthers() {
        // The creator reviewer holds GW0002, so node s2 expects no approvers, while s3 still
        // yields director.
        DynamicObject bill = bill(DAILY, company, department, "creator", reviewer);
        assertEquals(ids(), plugin.calcUserIds(node(1L, bill, "s2")));
        assertEquals(ids(director), plugin.calcUserIds(node(1L, bill, "s3")));

        // Once deputy also holds GW0002, the fresh process 2 yields deputy alone at s2, leaving
        // out only the creator.
        DynamicObject deputy = user("deputy");
        holder("yrpg_rgb", deputy, posts[1], department);
        assertEquals(ids(deputy), plugin.calcUserIds(node(2L, bill, "s2")));
    }

    @Test
    void entryMappingMergesTheApproversOfEveryEntryRow() {
        // The second reviewer holds GW0002 in D2. The bill has no header department, and its
        // entries name D1, D2 and D1 again.
        DynamicObject otherDepartment = save("bos_adminorg", "number", "D2");
        DynamicObject otherReviewer = user("reviewer2");
        holder("yrpg_rgb", otherReviewer, posts[1], otherDepartment);
        DynamicObject bill = bill("er_tripreimbursebill", company, null);
        for (DynamicObject entryDepartment : new DynamicObject[]{department, otherDepartment, department}) {
            bill.getDynamicObjectCollection("expenseentryentity").add(row("expenseentryentity", "costdept", entryDepartment, "amount", new BigDecimal("10")));
        }

        // The result lists reviewer then the D2 reviewer, with nothing added for the repeated D1
        // entry, and one link is recorded.
        assertEquals(ids(reviewer, otherReviewer), plugin.calcUserIds(node(1L, bill, "s2")));
        assertEquals(1, links(1L).length);
    }

    @Test
    void groupCompanyTakesTheMatrixFromTheDepartmentsOrgPath() {
        // The bill's company is 10011000, which has no matrix row. The department has two
        // structure rows: the view "01" path has 1002 as its fifth segment, and the view "02" path
        // has 9999 there. Only company 1002 gets a group matrix row.
        DynamicObject group = save("bos_org", "number", "10011000");
        DynamicObject subsidiary = save("bos_org", "number", "1002");
        DynamicObject groupDepartment = save("bos_adminorg", "number", "G1");
        groupDepartment.getDynamicObjectCollection("structure").add(row("structure", "view", row("bos_orgview", "number", "02"), "longnumber", "X!X!X!X!9999!G1"));
        groupDepartment.getDynamicObjectCollection("structure").add(row("structure", "view", row("bos_orgview", "number", "01"), "longnumber", "G!A!B!C!1002!G1"));
        DynamicObject groupReviewer = user("groupReviewer");
        holder("yrpg_rgb_jituan", groupReviewer, posts[1], groupDepartment);
        holder("yrpg_rgb", reviewer, posts[1], groupDepartment);
        matrix("yrpg_bmnspsqb_jituan", 1, subsidiary, "[0,∞)", checkItems, posts);

        DynamicObject bill = bill(DAILY, group, groupDepartment);
        // The holder from the group person-post table is returned, not reviewer, who holds the
        // same post in the same department in the plain table.
        assertEquals(ids(groupReviewer), plugin.calcUserIds(node(1L, bill, "s2")));
        assertEquals(1, links(1L).length);

        // A department whose view "01" path has only four segments, "G!A!B!C", is refused with the
        // expected message.
        DynamicObject wholeCompany = save("bos_adminorg", "number", "G");
        wholeCompany.getDynamicObjectCollection("structure").add(row("structure", "view", row("bos_orgview", "number", "01"), "longnumber", "G!A!B!C"));
        KDBizException refused = assertThrows(KDBizException.class, () -> plugin.calcUserIds(node(2L, bill(DAILY, group, wholeCompany), "s2")));
        assertEquals("费用承担部门请选择具体的部门，不要选择公司！", refused.getMessage());
    }

    @Test
    void tripRequestResolvesTheNodeForEachTraveler() {
        // The bill uses expense item EXP014.012 and has one trip entry with travelers reviewer and
        // clerk. Node s2 expects reviewer and s3 expects director.
        DynamicObject tripItem = save("er_expenseitemedit", "number", "EXP014.012");
        DynamicObject bill = bill("er_tripreqbill", company, department, "expenseitem", tripItem);
        DynamicObject trip = row("tripentry");
        trip.getDynamicObjectCollection("travelers").add(row("travelers", "fbasedataid", reviewer));
        trip.getDynamicObjectCollection("travelers").add(row("travelers", "fbasedataid", clerk));
        bill.getDynamicObjectCollection("tripentry").add(trip);

        assertEquals(ids(reviewer), plugin.calcUserIds(node(1L, bill, "s2")));
        assertEquals(ids(director), plugin.calcUserIds(node(1L, bill, "s3")));
    }

    @Test
    void publicReimbursementPicksTheMatrixRowByItsContractFlag() {
        DynamicObject contractCompany = save("bos_org", "number", "2001");
        List<DynamicObject> publicType = Collections.singletonList(checkItem("er_publicreimbursebill", "costdept", "amount"));
        // Both rows for company 2001 serve only public reimbursements. The row flagged "1" has
        // GW0002 at s2 and the row flagged "0" has GW0003 there.
        matrix("yrpg_bmnspsqb", 1, contractCompany, "[0,∞)", publicType, posts[0], posts[1]).set("yrpg_hetong", "1");
        matrix("yrpg_bmnspsqb", 1, contractCompany, "[0,∞)", publicType, posts[0], posts[2]).set("yrpg_hetong", "0");
        DynamicObject contract = save("er_contractbill", "scmctype", row("conm_type", "number", "HT01"));
        DynamicObject virtualContract = save("er_contractbill", "scmctype", row("conm_type", "number", "XNHT"));
        long process = 1L;
        // A bill linked through bf_link to a contract of type HT01 expects reviewer at s2. A bill
        // linked to an XNHT contract, or with no source link, expects director. Each bill uses its
        // own process id.
        for (DynamicObject source : new DynamicObject[]{contract, virtualContract, null}) {
            DynamicObject bill = bill("er_publicreimbursebill", contractCompany, department);
            if (source != null) {
                save("bf_link", "sourceentity", "er_contractbill", "sourceid", source.getPkValue(), "targetentity", "er_publicreimbursebill", "targetid", bill.getPkValue());
            }
            assertEquals(ids(source == contract ? reviewer : director), plugin.calcUserIds(node(process++, bill, "s2")));
        }
    }

    @Test
    void laterNodesKeepTheRecordedMatrixRowAfterANewVersion() {
        // Process 1 first records the version 1 row. A version 2 row with GW0001 and GW0003 is
        // then added.
        DynamicObject bill = bill(DAILY, company, department);
        assertEquals(ids(head), plugin.calcUserIds(node(1L, bill, "s1")));
        matrix("yrpg_bmnspsqb", 2, company, "[0,∞)", checkItems, posts[0], posts[2]);

        // Process 1 still takes s2 from its recorded row and gets reviewer. The new process 2 uses
        // version 2 and gets director.
        assertEquals(ids(reviewer), plugin.calcUserIds(node(1L, bill, "s2")));
        assertEquals(ids(director), plugin.calcUserIds(node(2L, bill, "s2")));
    }

    @Test
    void aBillWithoutMatrixRowsFailsAndABillTypeWithoutCheckitemGetsNoApprovers() {
        // Company 3001 has no matrix row, so the call fails with the expected message.
        DynamicObject bill = bill(DAILY, save("bos_org", "number", "3001"), department);
        KDBizException refused = assertThrows(KDBizException.class, () -> plugin.calcUserIds(node(1L, bill, "s1")));
        assertEquals("未找到对应的审批矩阵数据!", refused.getMessage());

        // er_otherbill has no checkitem, so the call returns an empty list and records no link
        // under process 2.
        assertEquals(ids(), plugin.calcUserIds(node(2L, bill("er_otherbill", company, department), "s1")));
        assertEquals(0, links(2L).length);
    }

    @Test
    void amountRangesHonourOpenClosedAndInfiniteBounds() {
        // Both plug-ins' checkAmount must pass the same cases. "(" excludes the lower bound and
        // "]" includes the upper, while "[" and ")" do the reverse. Surrounding spaces are
        // allowed, and ∞ on either side leaves that side open, so -1E9 falls in "(-∞,0]" and 1E12
        // in "(0,∞)".
        for (BiPredicate<BigDecimal, String> check : Arrays.<BiPredicate<BigDecimal, String>>asList(
                ApproveMatrixPlugin::checkAmount, ApproveOutMatrixPlugin::checkAmount)) {
            assertFalse(check.test(new BigDecimal("1000"), "(1000,5000]"));
            assertTrue(check.test(new BigDecimal("1000.01"), "(1000,5000]"));
            assertTrue(check.test(new BigDecimal("5000"), "(1000,5000]"));
            assertFalse(check.test(new BigDecimal("5000.01"), "(1000,5000]"));
            assertTrue(check.test(new BigDecimal("1000"), " [1000,5000) "));
            assertFalse(check.test(new BigDecimal("999.99"), "[1000,5000)"));
            assertFalse(check.test(new BigDecimal("5000"), "[1000,5000)"));
            assertTrue(check.test(new BigDecimal("-1E9"), "(-∞,0]"));
            assertTrue(check.test(new BigDecimal("1E12"), "(0,∞)"));
        }
    }
}
