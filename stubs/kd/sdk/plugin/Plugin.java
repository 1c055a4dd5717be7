// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.sdk.plugin;

/** Marks a class the platform loads as a plug-in. */
public interface Plugin {
}
