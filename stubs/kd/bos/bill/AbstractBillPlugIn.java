// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

/** A plug-in of a bill's form. */
public abstract class AbstractBillPlugIn extends AbstractFormPlugin {
}
