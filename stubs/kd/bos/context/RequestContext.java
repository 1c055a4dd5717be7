// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.bos.context;

/** The caller's context; the plug-ins read nothing from it. */
public class RequestContext {
}
