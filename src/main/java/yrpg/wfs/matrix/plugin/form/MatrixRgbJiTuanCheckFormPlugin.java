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

/**
 * Same duplicate check as the person-post import, run against yrpg_rgb_jituan.
 */
public class MatrixRgbJiTuanCheckFormPlugin extends AbstractFormPlugin implements Plugin {

	@Override
	public void beforeImportData(BeforeImportDataEventArgs e) {
		super.beforeImportData(e);
		Map<String, Object> sourceData = e.getSourceData();
		//先判断导入数据是否存在
		 QFilter s1 = null;
		 QFilter s2 =null;
		 QFilter s3 =null;
		 QFilter s4 =null;
		if(sourceData.get("yrpg_gw")!=null) {
			// Each reference arrives as JSON text. The post is compared by name, department, cost
			// center and user by number.
			s1 = new QFilter("yrpg_gw.name", "=", JSONObject.parseObject(sourceData.get("yrpg_gw").toString()).getString("name"));
		}else {
			// A missing value only matches records where that field is empty or absent, so all
			// four fields define a duplicate.
			s1 = QFilter.emptyOrNotExists("yrpg_gw");
		}
		 if (sourceData.get("yrpg_depart")!=null) {
			 s2 = new QFilter("yrpg_depart.number", "=", JSONObject.parseObject(sourceData.get("yrpg_depart").toString()).getString("number"));
		}else {
			s2 = QFilter.emptyOrNotExists("yrpg_depart");
		}
		 if (sourceData.get("yrpg_costcenter")!=null) {
			 s3 = new QFilter("yrpg_costcenter.number", "=", JSONObject.parseObject(sourceData.get("yrpg_costcenter").toString()).getString("number"));
		}else {
			 s3 = QFilter.emptyOrNotExists("yrpg_costcenter");
		}
		 if(sourceData.get("yrpg_user")!=null) {
			 s4 = new QFilter("yrpg_user.number", "=", JSONObject.parseObject(sourceData.get("yrpg_user").toString()).getString("number"));
		}else {
			 s4 = QFilter.emptyOrNotExists("yrpg_user");
		}
		 
		 QFilter[] curFilters = new QFilter[] { s1, s2, s3, s4 };
		 DynamicObject[] fRgbUser = BusinessDataServiceHelper.load("yrpg_rgb_jituan", "number,name,yrpg_depart,yrpg_gw,yrpg_user,yrpg_costcenter",
				 curFilters,"yrpg_costcenter desc");
			 	// Any match at all aborts the row; the sort order plays no part.
			 	if (fRgbUser.length > 0) {
			 		throw new KDBizException("人岗表中已存在该条数据，请勿重复导入！");
			 	}
	}

}
