/*
 * Holds the app's cloud-to-device message permission name as a constant.
 */
package org.veltevo.veltevo2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="org.veltevo.veltevo2.permission.C2D_MESSAGE";
    }
}
