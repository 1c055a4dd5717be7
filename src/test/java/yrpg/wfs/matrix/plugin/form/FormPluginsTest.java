/*
 * Tests the import-time form plug-ins and the department picker of the matrix bill. Each import
 * test attaches one plug-in to a page and feeds it source rows one at a time through
 * beforeImportData. It then reads the version the plug-in wrote into the row, or checks the
 * KDBizException it threw. Version stamping is checked for the company, group and out matrices,
 * and duplicate rejection for posts and person-post rows. The @BeforeEach hook empties the store,
 * so rows saved in one test never reach another.
 */
package yrpg.wfs.matrix.plugin.form;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static yrpg.wfs.matrix.plugin.Rows.row;
import static yrpg.wfs.matrix.plugin.Rows.save;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.DataStore;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FormPluginsTest {

    @BeforeEach
    void emptyStore() {
        DataStore.clear();
    }

    /** One import: the plug-in is attached to one page, which then sees every imported row. */
    private static <T extends AbstractFormPlugin> T onImportPage(T plugin) {
        // The page has no bill behind it. The same plug-in instance takes every importRow call in
        // a test, so whatever it keeps on the page between rows carries from one imported row to
        // the next.
        plugin.setView(new FormView(null));
        return plugin;
    }

    /**
     * Properties alternate key and value, as in Rows.row. The map is returned after the event so
     * the test can read what the plug-in wrote into it, such as yrpg_version.
     */
    private static Map<String, Object> importRow(AbstractFormPlugin plugin, Object... properties) {
        Map<String, Object> sourceData = new HashMap<>();
        for (int i = 0; i < properties.length; i += 2) {
            sourceData.put((String) properties[i], properties[i + 1]);
        }
        plugin.beforeImportData(new BeforeImportDataEventArgs(sourceData));
        return sourceData;
    }

    /**
     * Builds the base-data reference an import row holds for a field, for example
     * {"number":"1001"} for a company or {"name":"Manager"} for a post.
     */
    private static JSONObject ref(String key, String value) {
        JSONObject reference = new JSONObject();
        reference.put(key, value);
        return reference;
    }

    /**
     * Audited versions 1 and 3 and an unaudited 9 are saved with no company at all. The first row
     * for company 1001 therefore expects "4": the highest audited version plus one, with the
     * unaudited 9 ignored.
     */
    private static void checkCachedImportVersion(AbstractFormPlugin plugin, String table, String emptyCompanyMessage) {
        save(table, "status", "C", "yrpg_version", 1);
        save(table, "status", "C", "yrpg_version", 3);
        save(table, "status", "A", "yrpg_version", 9);
        onImportPage(plugin);

        assertEquals("4", importRow(plugin, "yrpg_gs", ref("number", "1001")).get("yrpg_version").toString());
        // An audited 4 now exists, yet company 1001 still expects "4", so the value worked out for
        // the first 1001 row is reused on this page. Company 1002 gets "5" from the current data.
        save(table, "status", "C", "yrpg_version", 4);
        assertEquals("4", importRow(plugin, "yrpg_gs", ref("number", "1001")).get("yrpg_version").toString());
        assertEquals("5", importRow(plugin, "yrpg_gs", ref("number", "1002")).get("yrpg_version").toString());

        // A row with a null company must fail with the message passed in, which differs between
        // the company and group plug-ins.
        assertEquals(emptyCompanyMessage, assertThrows(KDBizException.class, () -> importRow(plugin, "yrpg_gs", null)).getMessage());
    }

    @Test
    void companyImportStampsOneNextVersionPerCompany() {
        checkCachedImportVersion(new MatrixBeforeImportFormPlugin(), "yrpg_bmnspsqb", "公司不能为空！");
    }

    @Test
    void groupImportStampsOneNextVersionPerFirstLevelDepartment() {
        checkCachedImportVersion(new MatrixJiTuanBeforeImportFormPlugin(), "yrpg_bmnspsqb_jituan", "一级部门不能为空！");
    }

    /**
     * Unlike the company import, the next value is worked out again for every row: 4 first, then 5
     * once an audited 4 is saved. The version 8 in yrpg_bmnspsqb does not count, and the int
     * comparison expects an Integer in the row.
     */
    @Test
    void outImportStampsTheNextVersionOnEveryRow() {
        save("yrpg_bmnspsqb_out", "status", "C", "yrpg_version", 1);
        save("yrpg_bmnspsqb_out", "status", "C", "yrpg_version", 3);
        save("yrpg_bmnspsqb", "status", "C", "yrpg_version", 8);
        MatrixOutBeforeImportFormPlugin plugin = onImportPage(new MatrixOutBeforeImportFormPlugin());

        assertEquals(4, importRow(plugin).get("yrpg_version"));
        save("yrpg_bmnspsqb_out", "status", "C", "yrpg_version", 4);
        assertEquals(5, importRow(plugin).get("yrpg_version"));
    }

    @Test
    void postImportRejectsAnExistingName() {
        // An existing name is refused and a new one passes. A row with no name passes until a post
        // with an empty name is saved, after which the same nameless row is refused.
        save("yrpg_gwb", "number", "GW0001", "name", "Manager");
        MatrixGwCheckFormPlugin plugin = onImportPage(new MatrixGwCheckFormPlugin());

        assertThrows(KDBizException.class, () -> importRow(plugin, "name", "Manager"));
        importRow(plugin, "name", "Clerk");
        importRow(plugin);
        save("yrpg_gwb", "number", "GW0002", "name", "");
        assertThrows(KDBizException.class, () -> importRow(plugin));
    }

    /**
     * U1 has no cost center, U2 has CC1, and the U3 row goes into the other person-post table,
     * which this plug-in is not expected to check.
     */
    private static void checkPersonPostDuplicates(AbstractFormPlugin plugin, String table) {
        DynamicObject post = save("yrpg_gwb", "number", "GW0001", "name", "Manager");
        DynamicObject department = save("bos_adminorg", "number", "D1");
        DynamicObject costCenter = save("bos_costcenter", "number", "CC1");
        save(table, "yrpg_gw", post, "yrpg_depart", department, "yrpg_user", save("bos_user", "number", "U1"));
        save(table, "yrpg_gw", post, "yrpg_depart", department, "yrpg_user", save("bos_user", "number", "U2"), "yrpg_costcenter", costCenter);
        save("yrpg_rgb".equals(table) ? "yrpg_rgb_jituan" : "yrpg_rgb", "yrpg_gw", post, "yrpg_depart", department,
                "yrpg_user", save("bos_user", "number", "U3"));
        AbstractFormPlugin page = onImportPage(plugin);

        // The same post, department and user with no cost center matches U1's row and is refused
        // with the expected message. U2 with CC1 likewise matches and is refused.
        String message = assertThrows(KDBizException.class, () -> importRow(page, "yrpg_gw", ref("name", "Manager"),
                "yrpg_depart", ref("number", "D1"), "yrpg_user", ref("number", "U1"))).getMessage();
        assertEquals("人岗表中已存在该条数据，请勿重复导入！", message);
        assertThrows(KDBizException.class, () -> importRow(page, "yrpg_gw", ref("name", "Manager"), "yrpg_depart", ref("number", "D1"),
                "yrpg_user", ref("number", "U2"), "yrpg_costcenter", ref("number", "CC1")));
        // U1 with CC1, and U2 without one, both pass, so the cost center is part of the match. U3
        // passes because its row sits in the other table, and a row with no user passes.
        importRow(page, "yrpg_gw", ref("name", "Manager"), "yrpg_depart", ref("number", "D1"),
                "yrpg_user", ref("number", "U1"), "yrpg_costcenter", ref("number", "CC1"));
        importRow(page, "yrpg_gw", ref("name", "Manager"), "yrpg_depart", ref("number", "D1"), "yrpg_user", ref("number", "U2"));
        importRow(page, "yrpg_gw", ref("name", "Manager"), "yrpg_depart", ref("number", "D1"), "yrpg_user", ref("number", "U3"));
        importRow(page, "yrpg_gw", ref("name", "Manager"), "yrpg_depart", ref("number", "D1"));
    }

    @Test
    void personPostImportRejectsARowAlreadyInThePersonPostTable() {
        checkPersonPostDuplicates(new MatrixRgbCheckFormPlugin(), "yrpg_rgb");
    }

    @Test
    void groupPersonPostImportRejectsARowAlreadyInTheGroupTable() {
        checkPersonPostDuplicates(new MatrixRgbJiTuanCheckFormPlugin(), "yrpg_rgb_jituan");
    }

    /**
     * The company's structure full name is "North Group". Finance's full name begins with it and
     * Sales' does not, and only Finance is expected in the picker list after registerListener.
     */
    @Test
    void departmentPickerListsOnlyTheCompanysDepartments() {
        DynamicObject company = save("bos_org", "number", "1001");
        company.getDynamicObjectCollection("structure").add(row("structure", "fullname", "North Group"));
        DynamicObject finance = save("bos_adminorg", "number", "D1");
        finance.getDynamicObjectCollection("structure").add(row("structure", "fullname", "North Group Finance"));
        DynamicObject sales = save("bos_adminorg", "number", "D2");
        sales.getDynamicObjectCollection("structure").add(row("structure", "fullname", "South Group Sales"));
        DynamicObject bill = row("yrpg_bmnspsqb", "yrpg_gs", company, "yrpg_bm", sales);
        FormView view = new FormView(bill);
        BasedataEdit departmentField = new BasedataEdit("yrpg_bm", "bos_adminorg");
        view.addControl("yrpg_bm", departmentField);
        MatrixDepFiliterBillPlugin plugin = new MatrixDepFiliterBillPlugin();
        plugin.setView(view);

        plugin.registerListener(new EventObject(view));
        assertArrayEquals(new DynamicObject[]{finance}, departmentField.showF7());

        // Changing the department keeps the chosen Sales even though it is outside the list.
        // Changing the company clears the department.
        plugin.propertyChanged(new PropertyChangedArgs("yrpg_bm"));
        assertSame(sales, bill.get("yrpg_bm"));
        plugin.propertyChanged(new PropertyChangedArgs("yrpg_gs"));
        assertNull(bill.get("yrpg_bm"));

        // With no company on the bill, both departments are listed.
        bill.set("yrpg_gs", null);
        assertEquals(2, departmentField.showF7().length);
    }
}
