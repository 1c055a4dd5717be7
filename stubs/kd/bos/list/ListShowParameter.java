// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.bos.list;

/** How a list (such as a field's picker) is shown. */
public class ListShowParameter {
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }
}
