/*
 * Rejects an imported row when a yrpg_gwb record with the same name already exists.
 */
package yrpg.wfs.matrix.plugin.form;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.plugin.Plugin;

public class MatrixGwCheckFormPlugin extends AbstractFormPlugin implements Plugin {

	@Override
	public void beforeImportData(BeforeImportDataEventArgs e) {
		super.beforeImportData(e);
		Map<String, Object> sourceData = e.getSourceData();
		QFilter nameFilter = null;
		if(sourceData.get("name")!=null) {
			 nameFilter = new QFilter("name", "=", sourceData.get("name").toString());
		}else {
			 // A row with no name is compared against records whose name is empty or missing, so
			 // it is rejected whenever such a record is stored.
			 nameFilter = QFilter.emptyOrNotExists("name");
		}
		 QFilter[] curFilters = new QFilter[] { nameFilter};
		 DynamicObject[] gwBills = BusinessDataServiceHelper.load("yrpg_gwb", "number,name",curFilters);
		 // Any match aborts the import with a duplicate message.
		 if (gwBills.length > 0) {
		 	throw new KDBizException("岗位表中已存在该条数据，请勿重复导入！");
		 }
	}

}
