// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.DataEntityProperty;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/** A field that references base data, picked from a list of that entity. */
public class BasedataEdit {
    private final String key;
    private final String baseEntity;
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public BasedataEdit(String key, String baseEntity) {
        this.key = key;
        this.baseEntity = baseEntity;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /** Host side: opens the picker and returns the rows it lists, after the listeners ran. */
    public DynamicObject[] showF7() {
        ListShowParameter parameter = new ListShowParameter();
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(new DataEntityProperty(key), parameter);
        for (BeforeF7SelectListener listener : listeners) {
            listener.beforeF7Select(event);
        }
        QFilter filter = parameter.getListFilterParameter().getFilter();
        return BusinessDataServiceHelper.load(baseEntity, "id", new QFilter[]{filter});
    }
}
