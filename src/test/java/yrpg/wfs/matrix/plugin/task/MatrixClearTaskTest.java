/*
 * Runs the clearing task once over the company and group matrix tables and checks, per company and
 * status, which version numbers remain. Both tables get the same rows, so each assertion runs once
 * per table, with the table name as its message.
 */
package yrpg.wfs.matrix.plugin.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static yrpg.wfs.matrix.plugin.Rows.save;

import java.util.Arrays;
import java.util.HashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;

import org.junit.jupiter.api.Test;

class MatrixClearTaskTest {

    /**
     * Loads one company's rows with one status, ordered by yrpg_version, and renders their
     * versions as text such as "[2, 2, 4, 5]".
     */
    private static String versionsLeft(String table, DynamicObject company, String status) {
        DynamicObject[] rows = BusinessDataServiceHelper.load(table, "yrpg_version", new QFilter[]{
                new QFilter("yrpg_gs.id", "=", company.getPkValue()), new QFilter("status", "=", status)}, "yrpg_version");
        return Arrays.toString(Arrays.stream(rows).mapToInt(row -> row.getInt("yrpg_version")).toArray());
    }

    @Test
    void clearingKeepsTheTwoNewestAndTheLinkedVersionsOfEachCompany() {
        DataStore.clear();
        DynamicObject company = save("bos_org", "number", "1001");
        DynamicObject smallCompany = save("bos_org", "number", "1002");
        String[] tables = {"yrpg_bmnspsqb", "yrpg_bmnspsqb_jituan"};
        for (String table : tables) {
            // Company 1001 gets audited versions 1 to 5 and a second version 2 row linked to
            // process 9001, plus an unaudited version 1. Company 1002 gets only audited 1 and 2.
            for (int version = 1; version <= 5; version++) {
                save(table, "status", "C", "yrpg_version", version, "yrpg_gs", company);
            }
            DynamicObject linked = save(table, "status", "C", "yrpg_version", 2, "yrpg_gs", company);
            save("yrpg_matrix_flow", "yrpg_flowid", 9001L, "yrpg_matrixid", linked.getPkValue(), "yrpg_type", "in");
            save(table, "status", "A", "yrpg_version", 1, "yrpg_gs", company);
            save(table, "status", "C", "yrpg_version", 1, "yrpg_gs", smallCompany);
            save(table, "status", "C", "yrpg_version", 2, "yrpg_gs", smallCompany);
        }

        new MatrixClearTask().execute(new RequestContext(), new HashMap<>());

        for (String table : tables) {
            // Versions 1 and 3 go, while 4 and 5 stay as the two highest. Both version 2 rows
            // stay, the unlinked one as well as the linked one.
            assertEquals("[2, 2, 4, 5]", versionsLeft(table, company, "C"), table);
            // The unaudited row is left alone, and company 1002, with only two versions, keeps
            // both.
            assertEquals("[1]", versionsLeft(table, company, "A"), table);
            assertEquals("[1, 2]", versionsLeft(table, smallCompany, "C"), table);
        }
    }
}
