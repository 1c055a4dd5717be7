// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.bos.logging;

public interface Log {
    void info(String message);
}
