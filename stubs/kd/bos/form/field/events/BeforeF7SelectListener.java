// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    void beforeF7Select(BeforeF7SelectEvent event);
}
