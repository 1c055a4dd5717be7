/*
 * Assigns versions to new group-level matrix bills in yrpg_bmnspsqb_jituan, before they are saved.
 * The version and company fields are requested in onPreparePropertys so they can be read and
 * written. Each bill without a saved key receives the largest yrpg_version among audited rows of
 * that entity, narrowed by company when one is set.
 */
package yrpg.wfs.matrix.plugin.operate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.plugin.Plugin;

public class MatrixJiTuanImportOpPlugin extends AbstractOperationServicePlugIn implements Plugin {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("yrpg_version");
        e.getFieldKeys().add("yrpg_gs");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        DynamicObject[] bills = e.getDataEntities();
        for (DynamicObject bill : bills) {
            // Bills with a real key are skipped, so editing an existing bill leaves its version
            // untouched.
            if (bill.getPkValue()==null || bill.getPkValue().toString().equals("0")){
                DynamicObject company= bill.getDynamicObject("yrpg_gs");
                QFilter statusFilter = new QFilter("status","=","C");
                QFilter companyFilter = null;
                if (company != null){
                    companyFilter = new QFilter("yrpg_gs.id","=",company.getPkValue());
                }
                QFilter[] filters = {statusFilter,companyFilter};
                DynamicObject [] vBills = BusinessDataServiceHelper.load("yrpg_bmnspsqb_jituan","yrpg_version",filters,"yrpg_version desc",1);
                // No audited row yields 1; otherwise the single row loaded, the newest, supplies
                // the value.
                int maxVersion = (vBills == null || vBills.length == 0) ? 1 : vBills[0].getInt("yrpg_version");
                bill.set("yrpg_version",maxVersion);
            }
        }
    }

}
