/*
 * Sets yrpg_version on imported rows to one more than the highest yrpg_version among
 * yrpg_bmnspsqb_out bills with status C. No page cache is kept, so the value comes from a fresh
 * query each time the hook runs.
 */
package yrpg.wfs.matrix.plugin.form;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.plugin.Plugin;

public class MatrixOutBeforeImportFormPlugin extends AbstractFormPlugin implements Plugin {

	@Override
	public void beforeImportData(BeforeImportDataEventArgs args) {
		super.beforeImportData(args);

		int version = 0;//最大版本号
        int curVersion = 0;// 当前版本
        
 		// 根据版本号降序排序
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter[] qfilter = new QFilter[] { statusFilter};
        DynamicObject[] vBills = BusinessDataServiceHelper.load("yrpg_bmnspsqb_out", "yrpg_version",qfilter, "yrpg_version desc", 1);

        // With no such bill the version stays 0, so the row gets 1.
        if(vBills!=null && vBills.length!=0)  version = vBills[0].getInt("yrpg_version");
		// 当前版本号
        curVersion = version+1;
		Map<String, Object> sourceData = args.getSourceData();
		sourceData.put("yrpg_version", curVersion);
	}
	
}
