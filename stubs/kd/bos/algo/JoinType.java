// Stand-in for the platform API (kd.bos), not the platform: written from the plug-ins' calls.
package kd.bos.algo;

public enum JoinType {
    INNER
}
