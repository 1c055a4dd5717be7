/*
 * Ties the yrpg_bm department picker on a bill to the chosen yrpg_gs company. registerListener
 * hooks this plugin into the F7 selection of yrpg_bm. beforeF7Select then narrows the picker list
 * to entries whose structure.fullname contains the company's full name. propertyChanged clears
 * yrpg_bm whenever yrpg_gs changes, so a department picked under the old company does not stay on
 * the bill.
 */
package yrpg.wfs.matrix.plugin.form;

import java.util.EventObject;
import java.util.Iterator;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public class MatrixDepFiliterBillPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {
	/**
	 * 功能描述：注册事件
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		String depIdentifying="yrpg_bm";
		BasedataEdit basedataEdit = this.getControl(depIdentifying);
		// Without this registration beforeF7Select is not called for the yrpg_bm picker.
		basedataEdit.addBeforeF7SelectListener(this);
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String depIdentifying="yrpg_bm";
		String comIdentifying="yrpg_gs";
		if(comIdentifying.equals(e.getProperty().getName())) {
			DynamicObject dataEntity = this.getModel().getDataEntity(true);
			// The data entity is changed directly rather than through the model setter, so
			// updateView is called afterwards to show the cleared field.
			dataEntity.set(depIdentifying, null);
			this.getView().updateView();
		}
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		String fieldName = beforeF7SelectEvent.getProperty().getName();
		String depIdentifying="yrpg_bm";
		String comIdentifying="yrpg_gs";
		if(depIdentifying.equals(fieldName)){
			DynamicObject	company =(DynamicObject)this.getModel().getValue(comIdentifying);
			// With no company chosen, the picker opens with no extra filter.
			if(company !=null) {
				String companyLongName="";
				DynamicObjectCollection structure = company.getDynamicObjectCollection("structure");
				Iterator<DynamicObject> iterator = structure.iterator();
				// Only the first structure entry's fullname is used; with no entries the name
				// stays empty.
				if(iterator.hasNext()) {
					DynamicObject next = iterator.next();
					companyLongName=next.getString("fullname");
				}
				// Concatenating the '%' chars with the String gives a contains-match pattern; for
				// example, fullname AB yields %AB%.
				QFilter qFilter = new QFilter("structure.fullname","like",'%'+companyLongName+'%');
				ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
				ListFilterParameter listFilterParameter = listShowParameter.getListFilterParameter();
				listFilterParameter.setFilter(qFilter);
			}
		}
		
	}

}
