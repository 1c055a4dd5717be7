/*
 * Rejects an imported row when yrpg_rgb already holds a record matching its post, department, cost
 * center and user. Each of the four fields becomes one filter. A present value is parsed as JSON
 * and matched on its name or number, while an absent one matches records where that field is empty
 * or missing. All four filters are passed together to a single load, and any record it returns
 * counts as a duplicate.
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

public class MatrixRgbCheckFormPlugin extends AbstractFormPlugin implements Plugin {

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
			// The value is turned back into text and parsed as JSON; yrpg_gw is matched on its
			// name while the other three fields are matched on number.
			gwFilter = new QFilter("yrpg_gw.name", "=", JSONObject.parseObject(sourceData.get("yrpg_gw").toString()).getString("name"));
		}else {
			// Leaving a field blank still constrains the search, so a blank-post row only collides
			// with stored records whose post is blank too.
			gwFilter = QFilter.emptyOrNotExists("yrpg_gw");
		}
		 if (sourceData.get("yrpg_depart")!=null) {
			 departFilter = new QFilter("yrpg_depart.number", "=", JSONObject.parseObject(sourceData.get("yrpg_depart").toString()).getString("number"));
		}else {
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
		 DynamicObject[] fRgbUser = BusinessDataServiceHelper.load("yrpg_rgb", "number,name,yrpg_depart,yrpg_gw,yrpg_user,yrpg_costcenter",
				 curFilters,"yrpg_costcenter desc");
			 	// Only whether any record is found matters; the selected fields and the sort order
			 	// do not change the outcome.
			 	if (fRgbUser.length > 0) {
			 		throw new KDBizException("人岗表中已存在该条数据，请勿重复导入！");
			 	}
	}

}
