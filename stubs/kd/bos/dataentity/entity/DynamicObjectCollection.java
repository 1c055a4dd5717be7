// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

/** The rows of an entry, or the items of a multi-select field. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
