// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.bos.logging;

import java.util.logging.Logger;

/** Hands logging on to java.util.logging. */
public class LogFactory {
    public static Log getLog(Class<?> type) {
        return Logger.getLogger(type.getName())::info;
    }
}
