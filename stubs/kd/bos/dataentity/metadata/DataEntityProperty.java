// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.bos.dataentity.metadata;

/** A field of a form's entity, as events name it. */
public class DataEntityProperty {
    private final String name;

    public DataEntityProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
