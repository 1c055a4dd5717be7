/*
 * Stamps imported rows with a version number before the import saves them. The first row for a
 * given yrpg_gs number reads the highest yrpg_version among yrpg_bmnspsqb bills with status C,
 * adds one, writes it into the row and stores it in the page cache under that number. Later rows
 * with the same number reuse the cached value, so they all share one version.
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

public class MatrixBeforeImportFormPlugin extends AbstractFormPlugin implements Plugin {

	@Override
	public void beforeImportData(BeforeImportDataEventArgs e) {
		super.beforeImportData(e);

		int version = 0;//最大版本号
        int curVersion = 0;// 当前版本
        
		Map<String, Object> sourceData = e.getSourceData();
		JSONObject company = (JSONObject) sourceData.get("yrpg_gs");
		
		// A row without yrpg_gs aborts the import here, before company.getString could be reached.
		if(company == null) throw new KDBizException("公司不能为空！");//判断公司是否为空
        
		//首先判断是否已经执行到公司维度
		if(getView().getPageCache().get(company.getString("number"))==null){
			// 根据版本号降序排序
	        QFilter statusFilter = new QFilter("status", "=", "C");
	        QFilter[] qfilter = new QFilter[] { statusFilter};
	        DynamicObject[] vBills = BusinessDataServiceHelper.load("yrpg_bmnspsqb", "yrpg_version",qfilter, "yrpg_version desc", 1);

	        // With no matching bill the version stays 0; if the highest stored version is 3, the
	        // row gets 4.
	        if(vBills!=null && vBills.length!=0)  version = vBills[0].getInt("yrpg_version");

	        // 当前版本号
	        curVersion = version+1;
	        sourceData.put("yrpg_version", curVersion);
	        getView().getPageCache().put(company.getString("number"), curVersion+"");//放置于缓存
		}
		else{
			// The cache holds the version as text, so later rows receive a String where the first
			// row received an int.
			sourceData.put("yrpg_version", getView().getPageCache().get(company.getString("number")));
		}
        
        
	}
	
}
