package yrpg.wfs.matrix.plugin.form;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.plugin.Plugin;

/**
 * Rejects an imported post whose name already exists in yrpg_gwb. Throwing aborts that row.
 */
public class MatrixGwCheckFormPlugin extends AbstractFormPlugin implements Plugin {

	@Override
	public void beforeImportData(BeforeImportDataEventArgs e) {
		super.beforeImportData(e);
		Map<String, Object> sourceData = e.getSourceData();
		QFilter s1 = null;
		if(sourceData.get("name")!=null) {
			 s1 = new QFilter("name", "=", sourceData.get("name").toString());
		}else {
			 // A row without a name matches existing records whose name is empty or missing.
			 s1 = QFilter.emptyOrNotExists("name");
		}
		 QFilter[] curFilters = new QFilter[] { s1};
		 DynamicObject[] fRgbUser = BusinessDataServiceHelper.load("yrpg_gwb", "number,name",curFilters);
		 if (fRgbUser.length > 0) {
		 	throw new KDBizException("岗位表中已存在该条数据，请勿重复导入！");
		 }
	}

}
