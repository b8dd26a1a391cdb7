/*
 * Exposes the package's C2D_MESSAGE permission name as a constant.
 */
package com.mobile.promkitti.impactapp;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.mobile.promkitti.impactapp.permission.C2D_MESSAGE";
    }
}
