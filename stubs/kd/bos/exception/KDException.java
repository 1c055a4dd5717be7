// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.bos.exception;

public class KDException extends RuntimeException {
    public KDException(String message) {
        super(message);
    }
}
