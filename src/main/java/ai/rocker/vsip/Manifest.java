/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package ai.rocker.vsip;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="ai.rocker.vsip.permission.C2D_MESSAGE";
    }
}
