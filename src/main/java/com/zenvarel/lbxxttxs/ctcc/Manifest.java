/*
 * Exposes one permission name as a string constant, nested in the permission class.
 */
package com.zenvarel.lbxxttxs.ctcc;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.example.zzanggu.permission.C2D_MESSAGE";
    }
}
