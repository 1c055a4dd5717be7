/*
 * Gives imported rows a version number shared by all rows with the same yrpg_gs number. The first
 * such row reads the highest yrpg_version among yrpg_bmnspsqb_jituan bills with status C and adds
 * one. It writes the result into the row and keeps it in the page cache under that number. If the
 * highest stored version is 7, the first row gets 8, the cache stores "8", and later rows with
 * that number receive "8".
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

public class MatrixJiTuanBeforeImportFormPlugin extends AbstractFormPlugin implements Plugin {

	@Override
	public void beforeImportData(BeforeImportDataEventArgs args) {
		super.beforeImportData(args);

		int version = 0;//最大版本号
        int curVersion = 0;// 当前版本
        
		Map<String, Object> sourceData = args.getSourceData();
		JSONObject company = (JSONObject) sourceData.get("yrpg_gs");
		
		// A row without yrpg_gs aborts the import before the cache lookup dereferences it.
		if(company == null) throw new KDBizException("一级部门不能为空！");//判断一级部门是否为空
        
		if(getView().getPageCache().get(company.getString("number"))==null){
			// 根据版本号降序排序
	        QFilter statusFilter = new QFilter("status", "=", "C");
	        QFilter[] qfilter = new QFilter[] { statusFilter};
	        DynamicObject[] vBills = BusinessDataServiceHelper.load("yrpg_bmnspsqb_jituan", "yrpg_version",qfilter, "yrpg_version desc", 1);

	        if(vBills!=null && vBills.length!=0)  version = vBills[0].getInt("yrpg_version");

	        // 当前版本号
	        curVersion = version+1;
	        sourceData.put("yrpg_version", curVersion);
	        getView().getPageCache().put(company.getString("number"), curVersion+"");//放置于缓存
		}
		else{
			// The cached value is text, so these rows get a String rather than an int.
			sourceData.put("yrpg_version", getView().getPageCache().get(company.getString("number")));
		}
        
        
	}
	
}
