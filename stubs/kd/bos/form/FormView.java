// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.DataModel;

/** An open form: its bill, its controls by key, and its page cache. There is no screen to draw. */
public class FormView {
    private final DataModel model;
    private final Map<String, Object> controls = new HashMap<>();
    private final PageCache pageCache = new PageCache();

    public FormView(DynamicObject dataEntity) {
        this.model = new DataModel(dataEntity);
    }

    public DataModel getModel() {
        return model;
    }

    /** Host side: puts a control on the form. */
    public void addControl(String key, Object control) {
        controls.put(key, control);
    }

    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.get(key);
    }

    public PageCache getPageCache() {
        return pageCache;
    }

    public void updateView() {
    }

    /** Text kept for the life of the page, such as across the rows of one import. */
    public static class PageCache {
        private final Map<String, String> values = new HashMap<>();

        public String get(String key) {
            return values.get(key);
        }

        public void put(String key, String value) {
            values.put(key, value);
        }
    }
}
