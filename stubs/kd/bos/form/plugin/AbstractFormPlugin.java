// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormView;

/** A plug-in of a form; the host attaches it to the open form's view. */
public abstract class AbstractFormPlugin {
    private FormView view;

    /** Host side: attaches the plug-in to a form. */
    public void setView(FormView view) {
        this.view = view;
    }

    public FormView getView() {
        return view;
    }

    public DataModel getModel() {
        return view.getModel();
    }

    public <T> T getControl(String key) {
        return view.getControl(key);
    }

    public void registerListener(EventObject e) {
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }

    public void beforeImportData(BeforeImportDataEventArgs e) {
    }
}
