/*
 * Rejects an imported row when yrpg_rgb_jituan already holds a record with the same post,
 * department, cost center and user. For each of the four fields, a present value is re-parsed from
 * its string form as JSON and compared by name for yrpg_gw and by number for the rest. A missing
 * value matches records where that field is empty or missing. The four filters go to one load, and
 * any returned record stops the import.
 */
package yrpg.wfs.matrix.plugin.form;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.plugin.Plugin;

public class MatrixRgbJiTuanCheckFormPlugin extends AbstractFormPlugin implements Plugin {

	@Override
	public void beforeImportData(BeforeImportDataEventArgs e) {
		super.beforeImportData(e);
		Map<String, Object> sourceData = e.getSourceData();
		//先判断导入数据是否存在
		 QFilter gwFilter = null;
		 QFilter departFilter =null;
		 QFilter costFilter =null;
		 QFilter userFilter =null;
		if(sourceData.get("yrpg_gw")!=null) {
			// If the source value is absent, parsing is skipped; otherwise its JSON must carry
			// name, or the comparison is made against a null name.
			gwFilter = new QFilter("yrpg_gw.name", "=", JSONObject.parseObject(sourceData.get("yrpg_gw").toString()).getString("name"));
		}else {
			gwFilter = QFilter.emptyOrNotExists("yrpg_gw");
		}
		 if (sourceData.get("yrpg_depart")!=null) {
			 departFilter = new QFilter("yrpg_depart.number", "=", JSONObject.parseObject(sourceData.get("yrpg_depart").toString()).getString("number"));
		}else {
			// Blank fields narrow the search to records with the same field blank rather than
			// ignoring the field.
			departFilter = QFilter.emptyOrNotExists("yrpg_depart");
		}
		 if (sourceData.get("yrpg_costcenter")!=null) {
			 costFilter = new QFilter("yrpg_costcenter.number", "=", JSONObject.parseObject(sourceData.get("yrpg_costcenter").toString()).getString("number"));
		}else {
			 costFilter = QFilter.emptyOrNotExists("yrpg_costcenter");
		}
		 if(sourceData.get("yrpg_user")!=null) {
			 userFilter = new QFilter("yrpg_user.number", "=", JSONObject.parseObject(sourceData.get("yrpg_user").toString()).getString("number"));
		}else {
			 userFilter = QFilter.emptyOrNotExists("yrpg_user");
		}
		 
		 QFilter[] curFilters = new QFilter[] { gwFilter, departFilter, costFilter, userFilter };
		 DynamicObject[] fRgbUser = BusinessDataServiceHelper.load("yrpg_rgb_jituan", "number,name,yrpg_depart,yrpg_gw,yrpg_user,yrpg_costcenter",
				 curFilters,"yrpg_costcenter desc");
			 	// The sort and selected fields play no part in the check; only the record count
			 	// matters.
			 	if (fRgbUser.length > 0) {
			 		throw new KDBizException("人岗表中已存在该条数据，请勿重复导入！");
			 	}
	}

}
