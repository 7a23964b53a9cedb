/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package cc.calmenix.android_firewall;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="cc.calmenix.android_firewall.permission.C2D_MESSAGE";
    }
}
