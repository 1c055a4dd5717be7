// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.bos.exception;

/** A business error: the platform shows its message and aborts the action. */
public class KDBizException extends KDException {
    public KDBizException(String message) {
        super(message);
    }
}
