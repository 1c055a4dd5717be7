// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.bos.form.field.events;

import kd.bos.dataentity.metadata.DataEntityProperty;
import kd.bos.list.ListShowParameter;

/** Raised before a field's picker (F7) opens; listeners may set the list's filter. */
public class BeforeF7SelectEvent {
    private final DataEntityProperty property;
    private final ListShowParameter formShowParameter;

    public BeforeF7SelectEvent(DataEntityProperty property, ListShowParameter formShowParameter) {
        this.property = property;
        this.formShowParameter = formShowParameter;
    }

    public DataEntityProperty getProperty() {
        return property;
    }

    public ListShowParameter getFormShowParameter() {
        return formShowParameter;
    }
}
