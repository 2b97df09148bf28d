/*
 * Exposes the app's own C2D_MESSAGE permission name as a compile-time constant.
 */
package com.selnetra.modi;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.selnetra.modi.permission.C2D_MESSAGE";
    }
}
