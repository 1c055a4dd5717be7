/*
 * Rejects a post record whose name already exists in yrpg_gwb. Only the first entity of the
 * operation is read. A name-equality filter is built, and if any matching row loads, a business
 * exception stops the operation.
 */
package yrpg.wfs.matrix.plugin.operate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.plugin.Plugin;

public class MatrixGwOpPlugin extends AbstractOperationServicePlugIn implements Plugin {

        @Override
        public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
            super.beforeExecuteOperationTransaction(e);
            DynamicObject bill = e.getDataEntities()[0];
            QFilter filter = null;
            // A null name is matched against rows whose name is blank or absent, not by equality
            // with null.
            if (bill.getString("name") != null){
                filter = new QFilter("name","=",bill.getString("name"));
            }else{
                filter = QFilter.emptyOrNotExists("name");
            }
            QFilter[] curFilters = {filter};
            DynamicObject[] gwBills = BusinessDataServiceHelper.load(
                    "yrpg_gwb",
                    "number,name",curFilters);
            if(gwBills.length>0) throw new KDBizException("岗位表中已存在该条数据！");

        }
}
