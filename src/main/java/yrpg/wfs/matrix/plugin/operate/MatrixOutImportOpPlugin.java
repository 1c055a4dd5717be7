/*
 * Gives new yrpg_bmnspsqb_out bills a version before saving. There is no company field here, so
 * each unsaved bill takes the highest yrpg_version across every audited row of that entity.
 */
package yrpg.wfs.matrix.plugin.operate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.plugin.Plugin;

public class MatrixOutImportOpPlugin extends AbstractOperationServicePlugIn implements Plugin {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Only the version field is requested, since the company is never read.
        e.getFieldKeys().add("yrpg_version");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        DynamicObject[] bills = e.getDataEntities();
        for (DynamicObject bill : bills) {
            // A null or "0" key means the bill is new; saved bills are skipped.
            if (bill.getPkValue()==null || bill.getPkValue().toString().equals("0")){
                QFilter statusFilter = new QFilter("status","=","C");
                DynamicObject [] vBills = BusinessDataServiceHelper.load("yrpg_bmnspsqb_out","yrpg_version",new QFilter[]{statusFilter},"yrpg_version desc",1);
                // An empty result gives 1, so the first bill gets version 1.
                int maxVersion = (vBills == null || vBills.length == 0) ? 1 : vBills[0].getInt("yrpg_version");
                bill.set("yrpg_version",maxVersion);
            }
        }
    }

}
